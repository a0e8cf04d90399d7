package com.fenralix.jamaat.Base;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenralix.jamaat.Activity.DialogActivity;
import com.fenralix.jamaat.R;

/**
 * Base of the app's activities: the loading dialog, the request queue, the toolbar and the
 * analytics calls. No analytics service is rebuilt here: screens and events are written to the log.
 */
public class MSActivity extends AppCompatActivity {

    private static final String TAG = "Analytics";
    private DialogActivity progressDialog;
    private RequestQueue requestQueue;

    /**
     * The activity's one request queue, so that its dispatcher threads start once; they stop when
     * the activity is destroyed.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new DialogActivity();
            progressDialog.show(getSupportFragmentManager(), "DialogActivity");
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    /**
     * Makes the layout's toolbar the action bar, with the up arrow.
     */
    public void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void trackScreen(String screen) {
        Log.i(TAG, "screen " + screen);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label);
    }
}
