package com.fenralix.jamaat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import com.fenralix.jamaat.Utils.AppConstants;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.UserMessage;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the backend stand-in and points the app at it by its settings; waits for Volley. */
public final class TestSupport {

    /** Runs the backend stand-in around each test. */
    public static class BackendRule extends ExternalResource {
        public Backend backend;

        @Override
        protected void before() throws IOException {
            backend = startBackend("stubs/backend/data.json");
        }

        @Override
        protected void after() {
            backend.stop();
        }
    }

    public static Backend startBackend(String dataFile) throws IOException {
        Backend backend = new Backend(dataFile);
        AppConstants.BASE_URL = "http://127.0.0.1:" + backend.port() + "/";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        return backend;
    }

    public static void savePhone(String phone) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .edit().putString("phone_number", phone).commit();
    }

    /** Sends text as the connected chat user, on the one channel of from and to. */
    public static UserMessage send(String from, String to, String text) throws InterruptedException {
        final UserMessage[] sent = new UserMessage[1];
        GroupChannel.createChannelWithUserIds(Arrays.asList(from, to), true,
                (channel, e) -> channel.sendUserMessage(text, (message, e2) -> sent[0] = message));
        waitFor(() -> sent[0] != null);
        return sent[0];
    }

    /** Idles the main looper in real time until done, for at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
