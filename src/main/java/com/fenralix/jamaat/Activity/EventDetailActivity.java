/*
 * Shows one event passed in as JSON and lets the user answer going, not going or maybe. onCreate
 * decodes the event, fills the text views and disables the button that matches the event's current
 * status. Tapping the location row opens a map app at the event's coordinates, falling back to a
 * web map link. The three answer buttons share onClick, which posts the phone number and event id
 * to the matching endpoint and, on a status of 1, finishes with RESULT_OK.
 */
package com.fenralix.jamaat.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.fenralix.jamaat.Base.MSActivity;
import com.fenralix.jamaat.Model.Event;
import com.fenralix.jamaat.R;
import com.fenralix.jamaat.Utils.AppConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailActivity extends MSActivity implements View.OnClickListener {
    TextView title, location, desc, time;
    Button going, maybe, notgoing;
    String e_title, e_desc, e_loc, e_time;
    int id;
    private ImageView imggobackevent;
    SharedPreferences pref;
    LinearLayout locationLayout;
    /**
     * Replaced in onCreate by the event decoded from the intent; the click handlers read its id,
     * coordinates and address.
     */
    private Event event = new Event();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventdetail);
        // The "event" extra must hold the Event as a JSON string; Gson maps it back onto the Event
        // class.
        String str = getIntent().getStringExtra("event");
        event = new Gson().fromJson(str, Event.class);
        e_title = event.getTitle();
        // Address and city are joined by a comma, e.g. "12 Main St" and "Springfield" give "12
        // Main St,Springfield".
        e_loc = event.getAddress() + "," + event.getCity();
        e_desc = event.getDesc();
        e_time = event.getDate() + " at " + event.getTime();
        // Kept in a field because the request parameters built in onClick read it.
        id = event.getId();
        locationLayout = findViewById(R.id.location_layout);
        location = findViewById(R.id.detail_location);
        title = findViewById(R.id.event_title_detail);
        desc = findViewById(R.id.event_desc_detail);
        time = findViewById(R.id.event_time_detail);
        imggobackevent = findViewById(R.id.imggobackevent);
        location.setText(e_loc);
        title.setText(e_title);
        desc.setText(e_desc);
        time.setText(e_time);

        going = findViewById(R.id.event_going_detail);
        notgoing = findViewById(R.id.event_ng_detail);
        maybe = findViewById(R.id.event_maybe_detail);

        // Status 0 disables not going, 1 disables going and 2 disables maybe, so the current
        // answer cannot be sent again; any other value leaves all three enabled.
        if (event.getStatus() == 0) {
            notgoing.setEnabled(false);
        } else if (event.getStatus() == 1) {
            going.setEnabled(false);
        } else if (event.getStatus() == 2) {
            maybe.setEnabled(false);
        }


        notgoing.setOnClickListener(this);
        going.setOnClickListener(this);
        maybe.setOnClickListener(this);
        imggobackevent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("Event","ViewMap","");
                String lat = event.getLat(), lon = event.getLon();
                // Missing coordinates arrive as the literal text "null", not a Java null, so that
                // text is what gets compared.
                if (lat.equals("null") || lon.equals("null")){
                    Toast.makeText(EventDetailActivity.this, "Location not available", Toast.LENGTH_SHORT).show();
                } else {
                    Double newLon = Double.parseDouble(lon), newLat = Double.parseDouble(lat);
                    // Locale.ENGLISH keeps a dot as the decimal mark whatever the device locale.
                    // %f prints six decimals, so lat 24.8607 and lon 67.0011 give
                    // "geo:24.860700,67.001100?z=17&q=24.860700,67.001100", which centres the map
                    // at zoom 17 with a pin at the same point.
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=17&q=%f,%f", newLat, newLon, newLat, newLon);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // resolveActivity returns null when no installed app handles the intent; it is
                    // checked first because startActivity would otherwise throw
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        // No map app handles geo: URIs, fall back to a web map link
                        String geoUri = "http://maps.google.com/maps?q=loc:" + newLat + "," + newLon + " (" + event.getAddress() + ")";
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                        if (intent2.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent2);
                        } else {
                            Toast.makeText(EventDetailActivity.this, "App not available to show map", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("EventDetail");
    }

    /**
     * Handles all three answer buttons; any view other than going or not going is treated as
     * maybe.
     */
    @Override
    public void onClick(View view) {
        // Both the success and the error listener dismiss this dialog, so each tap opens and
        // closes it once.
        showProgressDialog();
        String url;
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // This is an empty string if no phone number is stored, and it is sent as is.
        final String phone = pref.getString("phone_number", "");
        if (view.getId() == going.getId()) {
            url = AppConstants.BASE_URL + "api/setGoingEvents";
            trackEvent("Event","EventResponse","Going");
        } else if (view.getId() == notgoing.getId()) {
            url = AppConstants.BASE_URL + "api/setNotGoingEvents";
            trackEvent("Event","EventResponse","Not going");
        } else {
            url = AppConstants.BASE_URL + "api/setMaybeEvents";
            trackEvent("Event","EventResponse","Maybe");
        }

        RequestQueue queue = getRequestQueue();
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {

                dismissProgressDialog();

                try {
                    JSONObject json = new JSONObject(response);

                    // A status of 1 is the only success; any other value, or a body that is not
                    // JSON with an integer status, falls through to the error toast below.
                    int status = json.getInt("status");

                    if (status == 1) {
                        Toast.makeText(EventDetailActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the calling screen that the answer was saved before this
                        // one closes.
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(EventDetailActivity.this, R.string.went_wrong, Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                Toast.makeText(EventDetailActivity.this, R.string.went_wrong, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields, e.g. phone "5550100" and event_id "42" for event 42; the id
                // is turned into text by string concatenation.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("event_id", id + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Content-Type declares a form-encoded body to match getParams, and Accept asks
                // for JSON, which onResponse parses.
                params.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                params.put("Accept", "application/json");
                return params;
            }
        };
        // With a retry count of -1, Volley never repeats the POST, so one tap sends one answer; a
        // server that stalls past Volley's default timeout ends in the error listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);

    }


}
