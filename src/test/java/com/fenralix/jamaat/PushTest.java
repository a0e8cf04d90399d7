/*
 * Tests the Firebase messaging service under Robolectric by feeding it RemoteMessages and reading
 * back what it posts to the shadow NotificationManager. Event pushes are looked up under
 * notification id 201 and chat pushes under id 1. The inFront helper sets what the shadow
 * ActivityManager reports, so a test can choose whether the app is seen as foreground or
 * background before each chat message. setUp builds a fresh service for every test and registers
 * the default notification sound with ShadowMediaPlayer, so any MediaPlayer on that URI has media
 * info to prepare.
 */
package com.fenralix.jamaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.fenralix.jamaat.Activity.EventDetailActivity;
import com.fenralix.jamaat.Model.Event;
import com.fenralix.jamaat.Service.MyFirebaseMessagingService;
import com.fenralix.jamaat.Utils.Session;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit makes a new test instance per test, so each test starts with its own service and
     * manager.
     */
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // create() runs the service's onCreate, and get() returns the instance. The service is
        // also the Context used for system services and the Session.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The shadow of this manager records each posted notification by id, which the tests then
        // query.
        notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // A device has a notification sound; the host is told of one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void eventPushOpensTheEvent() {
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("event",
                "{\"id\":2,\"title\":\"New Year Gathering\",\"timing\":\"2027-01-01 00:30:00\"}").build());

        // The service is expected to post an event notification under id 201, separate from the
        // chat id 1.
        Notification n = shadowOf(notifications).getNotification(201);
        assertEquals("New Event added", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New Year Gathering", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent gives the Intent wrapped by the PendingIntent, so its target and extras
        // can be checked without firing it.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());
        Event event = new Gson().fromJson(intent.getStringExtra("event"), Event.class);
        assertEquals(2, event.getId());
        // The date is shown as day and month with slashes, so the event's day and month both read
        // 01.
        assertEquals("01/01", event.getDate());
        // A timing of 00:30 on a 12-hour clock reads 12:30 AM, because hour 0 is shown as 12.
        assertEquals("12:30 AM", event.getTime());
    }

    @Test
    public void chatPushNotifiesOnlyWhenTheAppIsNotInFront() {
        // In front, a chat message must post nothing under id 1.
        inFront(true);
        service.onMessageReceived(chat(null));
        assertNull(shadowOf(notifications).getNotification(1));

        // The same service instance handles the second message after the app is moved to the
        // background, and now posts under id 1.
        inFront(false);
        service.onMessageReceived(chat(null));
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("New Message from Fellow", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Salam", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void unreadableEventFallsToTheChatPath() {
        inFront(false);
        // An event payload with an unparseable timing and no chat fields leaves id 1 empty.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("event", "{\"timing\":\"soon\"}").build());
        assertNull(shadowOf(notifications).getNotification(1));
        // The event's timing cannot be read, so no event notification appears under 201, while the
        // chat fields in the same message still give the id 1 notification.
        service.onMessageReceived(chat("{\"title\":\"x\",\"timing\":\"soon\"}"));
        assertNull(shadowOf(notifications).getNotification(201));
        assertEquals("Salam", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void newTokenIsKept() {
        // Robolectric resets shared preferences per test, so no token is stored yet and the getter
        // yields an empty string.
        assertEquals("", Session.getFCMToken(service));
        service.onNewToken("token-1");
        assertEquals("token-1", Session.getFCMToken(service));
    }

    /**
     * Builds a chat payload with the message text and its sendbird JSON, optionally adding an
     * event payload to mix both kinds in one message.
     */
    private static RemoteMessage chat(String event) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app@fcm")
                .addData("message", "Salam").addData("sendbird", "{\"message\":\"Salam\"}");
        if (event != null) {
            builder.addData("event", event);
        }
        return builder.build();
    }

    /** As on Android 5 and later, the task list holds the app's own task, in front or not. */
    private void inFront(boolean front) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Both the top activity in the app's own package and a process with this pid are set, so
        // the foreground check works whether the service reads tasks or processes.
        task.topActivity = new ComponentName(service.getPackageName(), "Main");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        // Only importance changes between the two states: FOREGROUND when in front, CACHED
        // otherwise.
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ShadowActivityManager manager = shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE));
        manager.setTasks(Collections.singletonList(task));
        manager.setProcesses(Collections.singletonList(process));
    }
}
