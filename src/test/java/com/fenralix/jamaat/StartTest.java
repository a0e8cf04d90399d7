package com.fenralix.jamaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fenralix.jamaat.Activity.MainActivity;
import com.fenralix.jamaat.Fragment.EventFragment;
import com.fenralix.jamaat.Fragment.MainFragment;
import com.fenralix.jamaat.Fragment.MyChatsFragment;
import com.fenralix.jamaat.Fragment.NearByFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit requires a rule field to be public. For each test it starts a fresh backend and points
     * BASE_URL and the HTTP proxy at it.
     */
    @Rule
    public final TestSupport.BackendRule server = new TestSupport.BackendRule();

    @Test
    public void asksThePhoneOnceAndConnectsChatAsIt() throws Exception {
        // setup() takes the activity through create, start and resume. With no stored phone, the
        // prompt dialog is shown.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = phoneDialog();
        assertTrue(dialog.isShowing());
        EditText input = field(dialog.getWindow().getDecorView());

        // Whitespace-only input must keep the dialog open and store nothing, so the preference
        // still reads as its default empty string.
        input.setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("", phone());

        input.setText("5550177");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("5550177", phone());

        // The stub chat stamps each sent message with the connected user, so the sender id shows
        // which number the activity connected as.
        assertEquals("5550177", TestSupport.send("5550177", "5550178", "hello").getSender().getUserId());

        Robolectric.buildActivity(MainActivity.class).setup();
        // phoneDialog returns the last AlertDialog shown. Equality with the first one means the
        // second launch showed no new prompt.
        assertEquals(dialog, phoneDialog());
    }

    @Test
    public void menuShowsEachScreen() throws Exception {
        TestSupport.savePhone("5550100");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a phone already saved, no AlertDialog is shown at all.
        assertEquals(null, phoneDialog());
        assertTrue(screen(activity) instanceof MainFragment);
        assertEquals("News", activity.getTitle());

        // Events and my events share EventFragment and the "Events" title; only the my_events flag
        // tells them apart.
        assertFalse(((EventFragment) show(activity, R.id.nav_events, "Events")).my_events);
        assertTrue(((EventFragment) show(activity, R.id.nav_my_events, "Events")).my_events);
        assertTrue(show(activity, R.id.nav_nearby, "Fellows Nearby") instanceof NearByFragment);
        ListView nearby = activity.findViewById(R.id.listview_nearby);
        // Idles the main looper for up to 10 s until the nearby list has an adapter, before moving
        // on to the next screen.
        TestSupport.waitFor(() -> nearby.getAdapter() != null);
        assertTrue(show(activity, R.id.nav_chats, "My Chats") instanceof MyChatsFragment);
        assertTrue(show(activity, R.id.nav_news, "News") instanceof MainFragment);
    }

    private static Fragment show(MainActivity activity, int item, String title) {
        shadowOf(activity).clickMenuItem(item);
        Fragment fragment = screen(activity);
        assertEquals(title, activity.getTitle());
        return fragment;
    }

    private static Fragment screen(MainActivity activity) {
        // Idling runs pending main-looper work, such as a fragment transaction commit, so
        // findFragmentById sees the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static AlertDialog phoneDialog() {
        AlertDialog found = null;
        // Keeps the last AlertDialog in the shown order, or gives null when none was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    private static EditText field(View view) {
        // Searches depth first, children before the view itself, and returns the first EditText in
        // layout order, or null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    private static String phone() {
        // Reads the same file and key that TestSupport.savePhone writes, giving an empty string
        // when nothing is stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .getString("phone_number", "");
    }
}
