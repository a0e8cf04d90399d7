package com.fenralix.jamaat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenralix.jamaat.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The README's start: the host's part. Starts the backend stand-in, stores the phone number given
 * as -Dphone, launches MainActivity and prints its title and what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = TestSupport.startBackend("stubs/backend/data.json");
        TestSupport.savePhone(System.getProperty("phone", ""));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list_news);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        list.layout(0, 0, 480, 4000);
        System.out.println("== " + activity.getTitle());
        print(activity.findViewById(R.id.frame));
        backend.stop();
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
