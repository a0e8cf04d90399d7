/*
 * Loads a list of events from the server and shows it, then opens a detail screen when a row is
 * tapped. callApi posts the stored phone number to one of two endpoints, chosen by my_events. It
 * turns each event in the JSON reply into an Event with a formatted date and time, then builds a
 * new EventAdapter on the list view. The pending request is kept in strReq so onDestroyView can
 * cancel it. A detail screen that finishes with RESULT_OK makes the list reload.
 */
package com.fenralix.jamaat.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.fenralix.jamaat.Activity.EventDetailActivity;
import com.fenralix.jamaat.Adapter.EventAdapter;
import com.fenralix.jamaat.Base.MSActivity;
import com.fenralix.jamaat.Model.Event;
import com.fenralix.jamaat.R;
import com.fenralix.jamaat.Utils.AppConstants;
import com.fenralix.jamaat.Utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFragment extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * onActivityResult reloads the list only when this request code comes back with RESULT_OK.
     */
    private static final int EVENT_DETAIL_CODE = 111;
    /**
     * The pending request, null once a listener has run.
     */
    private StringRequest strReq;
    /**
     * Set in onCreateView and read by callApi, so callApi cannot run before the view is created.
     */
    SharedPreferences pref;
    /**
     * Stays null until the first reply with status 1, and onItemClick does nothing until then;
     * after that it is the same list the adapter shows, so tap positions match rows.
     */
    ArrayList<Event> datasource;
    private String lat, lon;
    /**
     * The root view is kept so callApi can find the list and anchor its snackbars to it.
     */
    View view;
    /**
     * Chooses the endpoint, the reply shape in onResponse and the tracked screen name; it has to
     * be set before onActivityCreated to affect the first load.
     */
    public boolean  my_events = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle("Events");
        View view = inflater.inflate(R.layout.fragment_events, container, false);
        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        this.view = view;

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because onCreateView has already stored the root view and the preferences that
        // callApi reads.
        callApi();
    }

    private void callApi() {

        final String phone = pref.getString("phone_number", "");
         ListView listView = view.findViewById(R.id.events_list);

        // A new list is filled on each call, so a reload replaces the shown events instead of
        // adding to them.
        final ArrayList<Event> arrayList = new ArrayList<>();
        // The host activity must be an MSActivity, since it supplies the request queue and the
        // progress dialog.
        RequestQueue queue = ((MSActivity) getActivity()).getRequestQueue();
        if(getActivity() != null){
            ((MSActivity) getActivity()).showProgressDialog();
        }
        String url;
        if(my_events) {
            url = AppConstants.BASE_URL + "api/my_events";
        }
        else{
             url = AppConstants.BASE_URL +
             "api/getEvents";
        }
        // A form POST whose reply is handled by the two listeners below, which Volley runs on the
        // main thread so they can touch the views directly.
        strReq = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            final JSONObject jo = new JSONObject(response);
                            int status = jo.getInt("status");
                            // Only status 1 fills the list; any other status shows the credentials
                            // toast and leaves the current list as it is.
                            if(status == 1){
                                JSONArray events = jo.getJSONArray("events");
                                for (int i = 0; i < events.length(); i++){
                                    JSONObject event = events.getJSONObject(i);
                                    Event e;
                                    String timing;
                                    // In the my-events reply, each item wraps the event in an
                                    // "event" object and has its own "status", which is copied
                                    // onto the Event. Otherwise the item is the event itself.
                                    if(my_events)
                                    {
                                        JSONObject eve = event.getJSONObject("event");
                                        e = getEventData(eve);
                                        e.setStatus(event.getInt("status"));
                                        timing = eve.getString("timing");
                                    }
                                    else{
                                        e = getEventData(event);
                                        timing = event.getString("timing");
                                    }

                                    Date date = AppUtils.convertDate(timing);
                                    Calendar cal  = Calendar.getInstance();
                                    cal.setTime(date);
                                    // Calendar.MONTH counts from 0, so March reads as 2 and is
                                    // written from 3 in the date below.
                                    int month = cal.get(Calendar.MONTH);
                                    int day = cal.get(Calendar.DAY_OF_MONTH);
                                    // HOUR is the 12-hour field, 0 to 11, so midnight and noon
                                    // read as 0 and are shown as 12; the marker is taken from the
                                    // device locale.
                                    int hour = cal.get(Calendar.HOUR);
                                    if (hour == 0) {
                                        hour = 12;
                                    }
                                    int minute  = cal.get(Calendar.MINUTE);
                                    // The date is day before month with no year, for example day 7
                                    // of March is built from 7 and 3.
                                    e.setDate(AppUtils.make2Digit(day) + "/" + AppUtils.make2Digit(month + 1));
                                    String meridiem = cal.getDisplayName(Calendar.AM_PM, Calendar.SHORT, Locale.getDefault());
                                    // The time is built from hour, minute and the locale's AM/PM
                                    // marker, for example 12:30 past noon gives hour 12, minute 30
                                    // and the PM marker.
                                    e.setTime(AppUtils.make2Digit(hour) + ":" + AppUtils.make2Digit(minute) + " " + meridiem);

                                    arrayList.add(e);

                                }

                                // A new adapter and item listener are set on each successful load
                                // instead of updating the old adapter.
                                final EventAdapter adapter = new EventAdapter(getActivity(), R
                                .layout.event_item, arrayList);
                                // Kept so onItemClick can find the Event for a tapped position.
                                datasource = arrayList;
                                listView.setAdapter(adapter);
                                listView.setOnItemClickListener(EventFragment.this);

                            }
                            else {
                                Toast.makeText(getActivity(), "Invalid Credentials", Toast
                                .LENGTH_SHORT).show();
                            }



                        } catch (JSONException e) {
                            // The adapter is only set after the loop, so if parsing fails partway,
                            // none of the events parsed so far are shown and the old list stays.
                            final Snackbar snackbar = Snackbar.make(view,
                                    "problem while getting response", Snackbar
                                    .LENGTH_LONG);

                            snackbar.show();
                        }

                        // Cleared before the dialog is dismissed, so a later onDestroyView does
                        // not dismiss it a second time.
                        strReq = null;
                        if(getActivity() != null){
                            ((MSActivity) getActivity()).dismissProgressDialog();
                        }
                    }

                }, new Response.ErrorListener() {



            @Override
            public void onErrorResponse(VolleyError error) {



                // The dialog is closed first, then the message is chosen by the Volley error's
                // class; any error not matched below gets the general network message.
                strReq = null;
                if(getActivity() != null){
                    ((MSActivity) getActivity()).dismissProgressDialog();
                }

                if (error instanceof NetworkError) {
                    Snackbar snackbar = Snackbar.make(view, "Network Connection problem",
                            Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                else if (error instanceof ServerError) {
                    Snackbar snackbar = Snackbar.make(view, "problem while connecting to " +
                            "server",
                            Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (error instanceof AuthFailureError) {
                    Snackbar snackbar = Snackbar.make(view, "Authentication  Failure Error",
                            Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (error instanceof TimeoutError) {
                    Snackbar snackbar = Snackbar.make(view, "Connection TimeOut",
                            Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(view, "Network Connection problem", Snackbar.LENGTH_LONG);

                    snackbar.show();
                }
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Declares a form-encoded body to match getParams and asks for JSON, which
                // onResponse expects.
                params.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                params.put("Accept", "application/json");
                return params;
            }


        };


        // Volley's default timeout, no retries
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request only runs once it is added to the queue; its result arrives later through
        // the listeners above.
        queue.add(strReq);
    }

    @Override
    public void onResume() {
        // The tracked screen name follows my_events, so the same fragment is reported under two
        // names.
        super.onResume();
        if(getActivity() != null) {
            if(my_events)
                ((MSActivity)getActivity()).trackScreen("EventAttending");
            else
                ((MSActivity)getActivity()).trackScreen("EventResults");
        }
    }

    /**
     * Copies title, desc, city, address, id, lat and lon in that order. The first missing or
     * mistyped field throws, and the exception is caught, so the fields after it stay unset while
     * the partly filled Event is still returned and listed.
     */
    private Event getEventData(JSONObject event) {

        Event e = new Event();
        try {
            e.setTitle(event.getString("title"));
            e.setDesc(event.getString("desc"));
            e.setCity(event.getString("city"));
            e.setAddress(event.getString("address"));
            e.setId(event.getInt("id"));
            // lat is read with get and toString, so both a number and a string are accepted.
            e.setLat(event.get("lat").toString());
            Log.d("latitude", event.get("lat").toString());
            e.setLon(event.getString("lon"));
        } catch (JSONException e1) {
        }

        return e;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(datasource != null ){
            // The tapped Event is passed to the detail screen as Gson JSON in the "event" extra.
            // It is started for a result so that a RESULT_OK finish can trigger a reload.
            Intent intent = new Intent(getActivity(), EventDetailActivity.class);

            Event event =  datasource.get(position);
            String eventStr = new Gson().toJson(event);
            intent.putExtra("event", eventStr);
            startActivityForResult(intent, EVENT_DETAIL_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Calls callApi again, which fetches the list and puts a new adapter on the list view.
        if(requestCode == EVENT_DETAIL_CODE  && resultCode == Activity.RESULT_OK){
            callApi();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pending reply from touching the views once they are gone; a cancelled request
        // calls neither listener, so the progress dialog is closed here.
        if (strReq != null) {
            strReq.cancel();
            ((MSActivity) getActivity()).dismissProgressDialog();
        }
    }
}
