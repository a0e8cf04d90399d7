/*
 * Robolectric tests of the nearby fellows list, the chat screen and the chats list, run against
 * the backend that the rule holds. Each test chooses who the app is by saving a phone number, then
 * drives MainActivity or ChatActivity and reads list adapters and started intents. Messages are
 * staged by connecting to SendBird as the sender and calling TestSupport.send, so the connected
 * user changes during a test and must be switched back before the app's own view is checked.
 * TestSupport.waitFor polls until asynchronous loads and chat events land.
 */
package com.fenralix.jamaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenralix.jamaat.Activity.ChatActivity;
import com.fenralix.jamaat.Activity.MainActivity;
import com.fenralix.jamaat.Model.NearbyFriend;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FellowsAndChatsTest {

    /**
     * As a JUnit rule field it is applied around every test, and a test may stop its backend so
     * that requests fail.
     */
    @Rule
    public final TestSupport.BackendRule server = new TestSupport.BackendRule();

    @Test
    public void fellowsNearbyOpenChatsAndMarkNewMessages() throws Exception {
        // Expects three fellows: the first is 5550101, a fellow without a name shows the fallback
        // text, and each distance has one or two decimals and a metre sign, for example "12.5 m".
        MainActivity main = start("5550100", R.id.nav_nearby);
        ListView list = main.findViewById(R.id.listview_nearby);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("5550101", friend(adapter, 0).getPhone());
        assertEquals("Jamaat user", text(adapter.getView(1, null, list), R.id.name_nearbyitem));
        assertTrue(text(adapter.getView(0, null, list), R.id.distance_nearbyitem).matches("\\d+\\.\\d{1,2} m"));

        // A row click and the row's send button must both start ChatActivity with that fellow's
        // phone and name as extras.
        shadowOf(list).performItemClick(2);
        assertChat(shadowOf(main).getNextStartedActivity(), "5550103", "Sara Ali");
        adapter.getView(0, null, list).findViewById(R.id.btnsend_sms).performClick();
        assertChat(shadowOf(main).getNextStartedActivity(), "5550101", "Bilal Raza");

        // Each message is sent while connected as its sender, and the app's own user is
        // reconnected last so that it receives them.
        SendBird.connect("5550103", null);
        TestSupport.send("5550103", "5550100", "Salam");
        SendBird.connect("5550102", null);
        TestSupport.send("5550102", "5550100", "Hello");
        SendBird.connect("5550100", null);
        // 5550103 writes first and 5550102 second, so the latest writer must move to row 0 and
        // push 5550103 down to row 1, which now shows the new-message mark.
        TestSupport.waitFor(() -> friend(adapter, 0).getPhone().equals("5550102"));
        assertEquals("5550103", friend(adapter, 1).getPhone());
        assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.new_message).getVisibility());

        // Opening a chat clears only that fellow's flag: row 1 loses its mark while row 0 keeps
        // its own.
        shadowOf(list).performItemClick(1);
        assertChat(shadowOf(main).getNextStartedActivity(), "5550103", "Sara Ali");
        assertFalse(friend(adapter, 1).isnew());
        assertTrue(friend(adapter, 0).isnew());
        assertEquals(View.INVISIBLE, adapter.getView(1, null, list).findViewById(R.id.new_message).getVisibility());
    }

    @Test
    public void messagesBeforeTheNearbyListPlayATuneThatGivesTheVolumeBack() throws Exception {
        // With the backend stopped, the nearby list has nothing to load, so the messages arrive
        // before any list exists.
        server.backend.stop();
        MainActivity main = start("5550100", R.id.nav_nearby);
        // Registers a 500 ms notification sound with no preparation delay, so the shadow player
        // can play it through.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Music volume starts at 3. While the tune plays, the volume is expected at the maximum,
        // and after one second of looper time the tune is over and the volume must be back at 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        SendBird.connect("5550101", null);
        TestSupport.send("5550101", "5550100", "Salam");
        TestSupport.send("5550101", "5550100", "Again");
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // After switching to News, a further message must leave the volume at 3, so no tune plays
        // once that screen is gone.
        shadowOf(main).clickMenuItem(R.id.nav_news);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.send("5550101", "5550100", "After");
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void chatShowsHistorySendsAndReceives() throws Exception {
        // One message from 5550201 is staged before the app starts, and one reply is sent once the
        // app runs as 5550200, so the chat opens with a two-message history.
        SendBird.connect("5550201", null);
        TestSupport.send("5550201", "5550200", "Hi");
        start("5550200", R.id.nav_news);
        TestSupport.send("5550200", "5550201", "Hello back");
        ChatActivity chat = openChat("5550201", "Bilal");
        assertEquals("Bilal", text(chat.getWindow().getDecorView(), R.id.txtactionbar));
        ListView list = chat.findViewById(R.id.chatlist_fir);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // Rows use different views by sender: the other party's text is in txtmesg and the user's
        // own text is in txtmesg_custom_2.
        assertEquals("Hi", text(list.getAdapter().getView(0, null, list), R.id.txtmesg));
        assertEquals("Hello back", text(list.getAdapter().getView(1, null, list), R.id.txtmesg_custom_2));

        EditText input = chat.findViewById(R.id.txtmessage);
        // Blank input sends nothing but is still cleared, while a real message adds its row at
        // once, before the server answers.
        input.setText("   ");
        chat.findViewById(R.id.btnsendsms).performClick();
        assertEquals("", input.getText().toString());
        input.setText("How are you");
        chat.findViewById(R.id.btnsendsms).performClick();
        assertEquals(3, list.getAdapter().getCount());
        list.layout(0, 0, 480, 800);

        // Switching the saved number and the connection makes a second chat screen act as the
        // other member, who must see all three messages and can reply into the first screen.
        TestSupport.savePhone("5550201");
        SendBird.connect("5550201", null);
        ChatActivity other = openChat("5550200", "Ahmed");
        ListView otherList = other.findViewById(R.id.chatlist_fir);
        TestSupport.waitFor(() -> otherList.getAdapter().getCount() == 3);
        assertEquals("How are you", text(otherList.getAdapter().getView(2, null, otherList), R.id.txtmesg));
        ((EditText) other.findViewById(R.id.txtmessage)).setText("Fine");
        other.findViewById(R.id.btnsendsms).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Fine", text(list.getAdapter().getView(3, null, list), R.id.txtmesg));
        list.layout(0, 0, 480, 800);

        // While connected as a user outside this conversation, a sent message first appears as a
        // fifth row; it is then expected to be taken out again, with its text put back into the
        // input.
        SendBird.connect("5550299", null);
        input.setText("Lost");
        chat.findViewById(R.id.btnsendsms).performClick();
        assertEquals(5, list.getAdapter().getCount());
        TestSupport.waitFor(() -> "Lost".equals(input.getText().toString()));
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void myChatsListTheOtherMembers() throws Exception {
        // Twenty-two members write to 5550300: 5550301, 5550302, then 5550310 to 5550329. A
        // channel with 5550303 that holds no message is also created and must not be listed, so 22
        // rows are expected, with 5550301 first and 5550329 last.
        SendBird.connect("5550301", null);
        TestSupport.send("5550301", "5550300", "a");
        SendBird.connect("5550302", null);
        TestSupport.send("5550302", "5550300", "b");
        for (int i = 10; i < 30; i++) {
            SendBird.connect("55503" + i, null);
            TestSupport.send("55503" + i, "5550300", "more");
        }
        SendBird.connect("5550300", null);
        GroupChannel.createChannelWithUserIds(Arrays.asList("5550300", "5550303"), true, (channel, e) -> { });
        MainActivity main = start("5550300", R.id.nav_chats);
        ListView list = main.findViewById(R.id.mychats_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
        assertEquals("5550329", friend(list.getAdapter(), 21).getPhone());
        assertEquals("5550301", friend(list.getAdapter(), 0).getPhone());
        assertEquals("5550302", friend(list.getAdapter(), 1).getPhone());
        // A row click must open the chat with that member's phone as the extra.
        shadowOf(list).performItemClick(1);
        assertEquals("5550302", shadowOf(main).getNextStartedActivity().getStringExtra("Phone"));
    }

    /**
     * Saves the number before the activity is built, because onCreate reads it to connect; the
     * menu click's transaction runs only once the main looper is idled.
     */
    private static MainActivity start(String phone, int screen) {
        TestSupport.savePhone(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Builds the chat screen straight from the two extras that the list screens send.
     */
    private static ChatActivity openChat(String phone, String name) {
        Intent intent = new Intent().putExtra("Phone", phone).putExtra("Name", name);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static void assertChat(Intent intent, String phone, String name) {
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(phone, intent.getStringExtra("Phone"));
        assertEquals(name, intent.getStringExtra("Name"));
    }

    /**
     * Both the nearby list and the chats list hold NearbyFriend items.
     */
    private static NearbyFriend friend(ListAdapter adapter, int position) {
        return (NearbyFriend) adapter.getItem(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
