/*
 * Robolectric tests of the news list and detail, the event lists, answering an event and opening
 * its map, each run against the rule's backend with 5550100 saved before every test. Tests reach
 * screens through MainActivity's menu, idle the main looper so fragment transactions run, and poll
 * with waitFor for network results. Several tests change the environment partway through: they
 * stop the backend, restart it on a trimmed data file, point BASE_URL at a socket the test answers
 * by hand, or set the HTTP proxy port to a socket that never replies.
 */
package com.fenralix.jamaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.daimajia.slider.library.SliderLayout;
import com.fenralix.jamaat.Activity.EventDetailActivity;
import com.fenralix.jamaat.Activity.MainActivity;
import com.fenralix.jamaat.Activity.NewsDetailActivity;
import com.fenralix.jamaat.Model.Event;
import com.fenralix.jamaat.Model.News;
import com.fenralix.jamaat.Utils.AppConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NewsAndEventsTest {

    @Rule
    public final TestSupport.BackendRule server = new TestSupport.BackendRule();

    /**
     * Runs before each test, so every activity built here starts with a saved number and never
     * shows the phone dialog.
     */
    @Before
    public void setUp() {
        TestSupport.savePhone("5550100");
    }

    @Test
    public void newsListOpensTheArticle() throws Exception {
        // News is the first screen, so no menu click is needed; five rows and a slider with a
        // current slide are expected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list_news);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.news_text);
        assertEquals("The community library opens on Friday.", row.getText().toString());
        assertNotNull(((SliderLayout) main.findViewById(R.id.slider)).getCurrentSlider());

        // The row's News object travels whole in the "news" extra, and the detail then shows the
        // article's own title and text for id "11".
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("11", ((News) intent.getSerializableExtra("news")).getId());
        // Counts the Volley dispatcher threads before the detail screen builds its queue; after
        // destroy the count must fall back, because MSActivity's onDestroy stops the queue.
        long threads = volleyThreads();
        ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
        NewsDetailActivity detail = controller.get();
        TextView desc = detail.findViewById(R.id.news_desc_detail);
        TestSupport.waitFor(() -> desc.getText().length() > 0);
        assertEquals("Volunteers carried food and water to five villages on the coast.", desc.getText().toString());
        assertEquals("Relief drive reaches the coast",
                ((TextView) detail.findViewById(R.id.news_title_detail)).getText().toString());
        controller.destroy();
        TestSupport.waitFor(() -> volleyThreads() <= threads);
    }

    /**
     * NetworkDispatcher is a Thread subclass, so the live dispatchers can be picked out from all
     * threads.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void newsListOfTwoItemsShowsOnceWhenItsViewIsMadeAgain() throws Exception {
        // Reads the backend's data file, keeps only its first two news items, and restarts the
        // backend on a temporary copy.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray news = data.getAsJsonArray("news");
        while (news.size() > 2) {
            news.remove(2);
        }
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server.backend.stop();
        server.backend = TestSupport.startBackend(file.toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Detaching and reattaching the screen rebuilds its view; each pass must still show two
        // rows and not four, so items are not appended again onto a rebuilt view.
        for (int view = 0; view < 2; view++) {
            ListView list = main.findViewById(R.id.list_news);
            TestSupport.waitFor(() -> list.getAdapter() != null);
            assertEquals(2, list.getAdapter().getCount());
            Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.frame);
            main.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
        }
    }

    @Test
    public void newsDetailFallsBackSharesAndGoesUp() throws Exception {
        // The backend does not know id 99, so the detail keeps the title and text passed in the
        // intent.
        NewsDetailActivity unknown = openNews("99");
        assertEquals("Passed title", ((TextView) unknown.findViewById(R.id.news_title_detail)).getText().toString());

        // Share wraps its intent in a chooser, so the inner intent is read from EXTRA_INTENT; it
        // must carry the passed text, and the up arrow must finish the activity.
        shadowOf(unknown).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(unknown).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Passed text", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(unknown).clickMenuItem(android.R.id.home);
        assertTrue(unknown.isFinishing());

        // With the backend stopped, the passed title must stay as well.
        server.backend.stop();
        NewsDetailActivity down = openNews("11");
        assertEquals("Passed title", ((TextView) down.findViewById(R.id.news_title_detail)).getText().toString());

        // The proxy port now points at a socket that never accepts or replies, so the load hangs;
        // openNews still expects the passed text, so the screen must fill in before any reply
        // arrives.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
            openNews("11");
        }
    }

    /**
     * Builds a News with only an id and passes the title and text as separate extras; the passed
     * text must show in every case checked here.
     */
    private NewsDetailActivity openNews(String id) throws Exception {
        News news = new News();
        news.setId(id);
        Intent intent = new Intent().putExtra("news", news).putExtra("title", "Passed title")
                .putExtra("desc", "Passed text");
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        TextView desc = detail.findViewById(R.id.news_desc_detail);
        TestSupport.waitFor(() -> desc.getText().length() > 0);
        assertEquals("Passed text", desc.getText().toString());
        return detail;
    }

    @Test
    public void eventsShowDateAndTime() throws Exception {
        // Dates are expected as day/month with two digits each and times in 12-hour form, for
        // example "01/01 12:30 AM"; the second event is unanswered, so its status is -1.
        ListAdapter events = showEvents(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.nav_events).getAdapter();
        assertEquals(3, events.getCount());
        assertEquals("25/12 12:00 PM", when(events.getItem(0)));
        assertEquals("01/01 12:30 AM", when(events.getItem(1)));
        assertEquals("10/01 06:45 PM", when(events.getItem(2)));
        assertEquals(-1, ((Event) events.getItem(1)).getStatus());
    }

    @Test
    public void leavingWhileLoadingStillLoadsTheListAndClosesTheDialog() throws Exception {
        // First waits for News to load, then points BASE_URL at a socket the test serves itself,
        // so the events request can be held while the activity is paused and stopped.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSupport.waitFor(() -> ((ListView) main.findViewById(R.id.list_news)).getAdapter() != null);
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            slow.setSoTimeout(10000);
            AppConstants.BASE_URL = "http://127.0.0.1:" + slow.getLocalPort() + "/";
            shadowOf(main).clickMenuItem(R.id.nav_events);
            controller.pause().stop();
            // Content-Length is taken from the character count, which equals the byte count
            // because the body is plain ASCII.
            String body = "{\"status\":1,\"events\":[]}";
            try (Socket reply = slow.accept()) {
                reply.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
                // The reply is written while the activity is still stopped, and the activity is
                // then restarted; the events list must fill and the dialog must close.
                controller.start().resume();
                ListView list = main.findViewById(R.id.events_list);
                TestSupport.waitFor(() -> list.getAdapter() != null && !loading(main));
            }

            // Now the proxy port points at the same socket, which the test does not answer again,
            // so News stays loading; switching to chats must still close the dialog.
            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
            shadowOf(main).clickMenuItem(R.id.nav_news);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(loading(main));
            shadowOf(main).clickMenuItem(R.id.nav_chats);
            TestSupport.waitFor(() -> !loading(main));
        }
    }

    /**
     * MSActivity shows its dialog under this tag, so finding it in the fragment manager means a
     * load is running.
     */
    private static boolean loading(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("DialogActivity") != null;
    }

    @Test
    public void refusedPhoneShowsInvalidCredentials() throws Exception {
        // The backend is expected to refuse the number 999, and the events screen must then show
        // the Invalid Credentials toast.
        TestSupport.savePhone("999");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.nav_events);
        TestSupport.waitFor(() -> "Invalid Credentials".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void answeringReloadsTheListAndShowsInMyEvents() throws Exception {
        // My events starts with one event answered 1; answering maybe on the second event of the
        // full list must grow it to two, the new one with status 2.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = showEvents(main, R.id.nav_my_events);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, ((Event) list.getAdapter().getItem(0)).getStatus());

        ListView eventList = showEvents(main, R.id.nav_events);
        ListAdapter events = eventList.getAdapter();
        shadowOf(eventList).performItemClick(1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Builds the detail from the intent the list started; the location joins address and city
        // with a comma, and the time reads "01/01 at 12:30 AM".
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        assertEquals("New Year Gathering", text(detail, R.id.event_title_detail));
        assertEquals("Park Road 12,Karachi", text(detail, R.id.detail_location));
        assertEquals("01/01 at 12:30 AM", text(detail, R.id.event_time_detail));
        assertEquals("Tea and talks at midnight", text(detail, R.id.event_desc_detail));
        Button maybe = detail.findViewById(R.id.event_maybe_detail);
        // Maybe is enabled while the event has no answer; once answered maybe, the same event must
        // show maybe disabled and going still enabled.
        assertTrue(maybe.isEnabled());

        maybe.performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(detail.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // Robolectric does not deliver activity results by itself, so the list screen is handed
        // RESULT_OK here; it must then reload, which shows up as a new adapter object.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> eventList.getAdapter() != events);

        ListView myList = showEvents(main, R.id.nav_my_events);
        ListAdapter mine = myList.getAdapter();
        assertEquals(2, mine.getCount());
        Event answered = (Event) mine.getItem(1);
        assertEquals(2, answered.getStatus());
        shadowOf(myList).performItemClick(1);
        EventDetailActivity again = Robolectric.buildActivity(EventDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertFalse(again.findViewById(R.id.event_maybe_detail).isEnabled());
        assertTrue(again.findViewById(R.id.event_going_detail).isEnabled());
    }

    @Test
    public void refusedAnswerStays() throws Exception {
        // The backend refuses id 99, so the answer fails with a toast and the screen stays open
        // instead of finishing.
        EventDetailActivity detail = openEvent("{\"id\":99,\"title\":\"Gone\",\"lat\":\"null\",\"lon\":\"null\"}");
        detail.findViewById(R.id.event_going_detail).performClick();
        TestSupport.waitFor(() -> detail.getString(R.string.went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void mapOpensAMapAppAWebMapOrSaysNone() throws Exception {
        // With no app for geo or http links, a toast says none is available. Once an http handler
        // exists, a web map link opens; once a geo handler also exists, it is chosen, with
        // coordinates printed to six decimals (24.8607 becomes 24.860700) and zoom 17.
        EventDetailActivity detail = openEvent("{\"id\":1,\"address\":\"Hall\",\"lat\":\"24.8607\",\"lon\":\"67.0011\"}");
        detail.findViewById(R.id.location_layout).performClick();
        assertEquals("App not available to show map", ShadowToast.getTextOfLatestToast());

        ShadowPackageManager packages = shadowOf(detail.getPackageManager());
        handle(packages, "web", "http");
        detail.findViewById(R.id.location_layout).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:24.8607,67.0011 (Hall)",
                shadowOf(detail).getNextStartedActivity().getData().toString());

        handle(packages, "map", "geo");
        detail.findViewById(R.id.location_layout).performClick();
        assertEquals("geo:24.860700,67.001100?z=17&q=24.860700,67.001100",
                shadowOf(detail).getNextStartedActivity().getData().toString());

        // Coordinates given as the text "null" mean no location: a toast appears and no intent is
        // started.
        EventDetailActivity nowhere = openEvent("{\"id\":3,\"lat\":\"null\",\"lon\":\"null\"}");
        nowhere.findViewById(R.id.location_layout).performClick();
        assertEquals("Location not available", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(nowhere).getNextStartedActivity());
    }

    /**
     * Registers an activity that answers VIEW intents for one scheme, so the app's lookup of a
     * handler for that scheme succeeds.
     */
    private static void handle(ShadowPackageManager packages, String name, String scheme) throws Exception {
        ComponentName app = new ComponentName("com.example." + name, "com.example." + name + ".View");
        packages.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(app, filter);
    }

    /**
     * The event travels as a JSON string in the "event" extra, so tests can write partial events
     * inline.
     */
    private static EventDetailActivity openEvent(String json) {
        return Robolectric.buildActivity(EventDetailActivity.class, new Intent().putExtra("event", json)).setup().get();
    }

    /**
     * The menu click queues a fragment transaction, and idling runs it before the list is looked
     * up.
     */
    private static ListView showEvents(MainActivity main, int item) throws Exception {
        shadowOf(main).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.events_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Joins date and time the way the list shows them, for example "25/12 12:00 PM".
     */
    private static String when(Object event) {
        return ((Event) event).getDate() + " " + ((Event) event).getTime();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
