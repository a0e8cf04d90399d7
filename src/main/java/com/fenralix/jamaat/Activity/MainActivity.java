/*
 * The app's start: a toolbar whose menu reaches the five screens, shown one at a time in the
 * frame, News first. It asks once for the phone number that every screen reads, and connects to
 * chat as that number.
 */
package com.fenralix.jamaat.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.fenralix.jamaat.Base.MSActivity;
import com.fenralix.jamaat.Fragment.EventFragment;
import com.fenralix.jamaat.Fragment.MainFragment;
import com.fenralix.jamaat.Fragment.MyChatsFragment;
import com.fenralix.jamaat.Fragment.NearByFragment;
import com.fenralix.jamaat.R;
import com.fenralix.jamaat.Utils.AppConstants;
import com.sendbird.android.SendBird;

/**
 * Holds no screen state beyond the preferences handle, and each menu choice builds a fresh
 * fragment, so a screen reloads its data every time it is picked.
 */
public class MainActivity extends MSActivity {

    /**
     * Opened in onCreate and used again later by the dialog's button listener, which writes the
     * typed number under the same key that onCreate reads.
     */
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Runs before either connect call below, because the chat library must be set up before
        // connecting, and it runs again on every creation of the activity.
        SendBird.init(AppConstants.SEND_BIRD_API_ID, getApplicationContext());
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // An absent key gives the empty default, so a first start and a blank saved value both
        // lead to the dialog.
        String phone = pref.getString("phone_number", "");
        if (phone.isEmpty()) {
            askPhone();
        } else {
            SendBird.connect(phone, null);
        }
        // On recreation the fragment manager restores the screen that was showing, so News is
        // added only on a first creation; without this check a rotation would send the user back
        // to News.
        if (savedInstanceState == null) {
            showScreen(new MainFragment());
        }
    }

    /**
     * Sign-in is not rebuilt: the number typed here is the user's id; an empty entry keeps the
     * question open.
     */
    private void askPhone() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        // The positive button gets no listener here because the builder's own handling dismisses
        // the dialog on every click; the real listener is set after show(), once getButton no
        // longer returns null.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Your phone number")
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = input.getText().toString().trim();
                if (!phone.isEmpty()) {
                    pref.edit().putString("phone_number", phone).apply();
                    SendBird.connect(phone, null);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * replace removes whatever fragment the frame holds; the commit runs later on the main thread,
     * not before this method returns.
     */
    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The menu is shown only when this returns true, which the base class does.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_news:
                showScreen(new MainFragment());
                return true;
            case R.id.nav_events:
                showScreen(new EventFragment());
                return true;
            case R.id.nav_my_events:
                // One fragment class serves both event lists; the flag is set before the fragment
                // is shown.
                EventFragment myEvents = new EventFragment();
                myEvents.my_events = true;
                showScreen(myEvents);
                return true;
            case R.id.nav_nearby:
                showScreen(new NearByFragment());
                return true;
            case R.id.nav_chats:
                showScreen(new MyChatsFragment());
                return true;
            // Other items, such as the up arrow, go to the base handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
