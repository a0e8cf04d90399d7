/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications.
 * onMessageReceived first tries to read the data payload as an event: it parses the JSON into an
 * Event, rewrites its date and time as display strings and hands it to sendNewEventNotification,
 * whose notification opens EventDetailActivity with the event as JSON. If any step of that throws,
 * the push is treated as a chat message. In that case, when the app is not in the foreground, a
 * sound plays and sendNotification posts a notification that opens ChatActivity. onNewToken stores
 * each new token through Session.
 */
package com.fenralix.jamaat.Service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.sendbird.android.shadow.com.google.gson.JsonElement;
import com.sendbird.android.shadow.com.google.gson.JsonParser;
import com.fenralix.jamaat.Activity.ChatActivity;
import com.fenralix.jamaat.Activity.EventDetailActivity;
import com.fenralix.jamaat.Model.Event;
import com.fenralix.jamaat.R;
import com.fenralix.jamaat.Utils.AppUtils;
import com.fenralix.jamaat.Utils.Session;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Event payloads are handled first; anything else is treated as a chat message
        try {
            // When the payload has no event key, Gson returns null for the null string, so the
            // getTiming call below throws and control moves to the catch block; malformed JSON
            // throws here directly.
            String eventStr = remoteMessage.getData().get("event");
            Gson gson = new Gson();
            Event event = gson.fromJson(eventStr, Event.class);
            Date date = AppUtils.convertDate(event.getTiming());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // HOUR is the 12-hour field, 0 to 11, so noon and midnight read 0; mapping 0 to 12
            // makes a 00:30 event show as 12:30 AM.
            int hour = cal.get(Calendar.HOUR);
            if (hour == 0) {
                hour = 12;
            }
            int minute = cal.get(Calendar.MINUTE);
            // Calendar months start at 0, so 5 March gives MONTH 2 and is written with month 3,
            // day first.
            event.setDate(AppUtils.make2Digit(day) + "/" + AppUtils.make2Digit(month + 1));
            // The AM/PM marker follows the device locale, so its text can differ between devices.
            String amPm = cal.getDisplayName(Calendar.AM_PM, Calendar.SHORT, Locale.getDefault());
            event.setTime(AppUtils.make2Digit(hour) + ":" + AppUtils.make2Digit(minute) + " " + amPm);
            sendNewEventNotification(event);
        } catch (Exception e) {
            // The app's own process tells whether it is in front; then the chat notification and
            // the sound are skipped.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills the passed object with this process's current importance.
            ActivityManager.getMyMemoryState(process);
            // Only notify when the app is not in the foreground, and only for a chat payload
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && remoteMessage.getData().get("sendbird") != null) {
                String message = remoteMessage.getData().get("message");
                JsonElement sendbirdData = new JsonParser().parse(remoteMessage.getData().get("sendbird"));
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
                sendNotification(message, sendbirdData);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // FCM hands the app its token here.
        Session.saveFCMToken(this, token);
    }

    private void sendNotification(String messageBody, JsonElement sendbirdData) {
        // The shown text comes from the message field inside the sendbird JSON; a payload without
        // that field throws here.
        String message = sendbirdData.getAsJsonObject().get("message").getAsString();
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(getApplicationContext(), ChatActivity.class), 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ji_logo)
                        .setContentTitle("New Message from Fellow")
                        .setContentText(message)
                        .setContentIntent(contentIntent);

        // A fixed id means each new chat notification replaces the previous one rather than
        // stacking.
        int mNotificationId = 1;

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.addAction(R.drawable.ji_logo, "Add",
                contentIntent);
        // Vibration pattern: wait 500 ms, then vibrate for 1000 ms.
        mBuilder.setVibrate(new long[]{500, 1000});
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(notification);
        Notification n = mBuilder.build();
        // Assigning the flag replaces any flags the builder set; auto cancel removes the
        // notification once it is tapped.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        mNotifyMgr.notify(mNotificationId, n);

    }

    private void sendNewEventNotification(Event event) {
        Gson gson = new Gson();
        // The event is serialized again after its date and time strings were filled in, so the
        // detail screen receives the display values.
        String eventStr = gson.toJson(event);
        Intent intent = new Intent(getApplicationContext(), EventDetailActivity.class);
        intent.putExtra("event", eventStr);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT makes an existing pending intent with the same request code carry
        // the new extras, so a tap opens the latest event rather than an older one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ji_logo)
                        .setContentTitle("New Event added")
                        .setContentText(event.getTitle())
                        .setContentIntent(contentIntent);

        // A fixed id different from the chat id 1 keeps event and chat notifications apart, while
        // each new event replaces the previous event notification.
        int mNotificationId = 201;

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.addAction(R.drawable.ji_logo, "Details",
                contentIntent);
        mBuilder.setVibrate(new long[]{500, 1000});
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(notification);
        Notification n = mBuilder.build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        mNotifyMgr.notify(mNotificationId, n);
    }
}
