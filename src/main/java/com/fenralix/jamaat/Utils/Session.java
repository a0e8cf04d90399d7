/*
 * Keeps the Firebase messaging token in a private SharedPreferences file so that it survives
 * restarts; the messaging service saves each token when it is issued and getFCMToken reads it
 * back.
 */
package com.fenralix.jamaat.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {

    private static final String PREFERENCE_FILE_KEY = "session_jamaat";
    private static final String KEY_FCM_TOKEN = "key_fcm_token";

    public static void saveFCMToken(Context context, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_FCM_TOKEN, value);
        // apply writes to disk in the background, but the new value can be read at once.
        editor.apply();
    }

    public static String getFCMToken(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);

        // Before any token has been saved this falls back to an empty string.
        return sharedPref.getString(KEY_FCM_TOKEN, "");
    }

}
