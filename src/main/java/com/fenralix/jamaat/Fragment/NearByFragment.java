/*
 * Fetches nearby users by POSTing the local phone number and lists everyone except the local user.
 * When a SendBird message arrives from a listed user, that row moves to the top and is marked new.
 * A DialogActivity fragment is shown while the request is pending. The channel handler also plays
 * the default notification tone for each message while notification_tune_flag is set. Opening a
 * chat clears the flag and onResume sets it again. Row clicks and views passed to onClick both
 * open ChatActivity with the chosen user's phone and name.
 */
package com.fenralix.jamaat.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.SendBird;
import com.sendbird.android.UserMessage;
import com.fenralix.jamaat.Activity.ChatActivity;
import com.fenralix.jamaat.Activity.DialogActivity;
import com.fenralix.jamaat.Adapter.NearbyAdapter;
import com.fenralix.jamaat.Base.MSActivity;
import com.fenralix.jamaat.Model.NearbyFriend;
import com.fenralix.jamaat.R;
import com.fenralix.jamaat.Utils.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NearbyAdapter gets this fragment as the click listener for views tagged with a row position; see
 * onClick.
 */
public class NearByFragment extends Fragment implements View.OnClickListener {

    /**
     * Rows in display order. The message handler reorders it and both click paths index it by
     * position, so it must stay the list the adapter was built from.
     */
    ArrayList<NearbyFriend> arrayList;
    ListView lv;
    NearbyAdapter adapter;
    View view;
    SharedPreferences pref; // 0 - for private mode
    private NearbyFriend nearbyFriend;
    private Context context;
    /**
     * While false, incoming messages still reorder rows but play no tone.
     */
    private boolean notification_tune_flag=true;

    private  TextView btnsend_sms;
    private String receiver_phone,recevier_Name;
    /**
     * Passed to the adapter when it is built. Because a boolean is passed by value, setting it
     * later in the message handler does not change an adapter that already exists.
     */
    private boolean get_chat = false;
    private DialogActivity dialogActivity;
    private ChatActivity chatActivity;
    /**
     * Tones playing now, and the media volume from before the first of them.
     */
    private int tunes, volume;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.getActivity().setTitle("Fellows Nearby");
        View v = inflater.inflate(R.layout.fragment_nearby, container, false);
        lv = v.findViewById(R.id.listview_nearby);
        arrayList = new ArrayList<>();
        context = getContext();
        view = v;

        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Sent as the POST parameter and also used to drop the local user from the reply.
        final String phone = pref.getString("phone_number", "");

        RequestQueue queue = ((MSActivity) getActivity()).getRequestQueue();
        String url = AppConstants.BASE_URL + "api/getNearbyFreinds";

        FragmentManager manager = getFragmentManager();
        // The dialog is dismissed in both the success and error callbacks, and in onDestroyView.
        dialogActivity = new DialogActivity();
        dialogActivity.show(manager, "DialogActivity");


        strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // Dismissed first, so a parse failure below still closes the dialog.
                    dialogActivity.dismissAllowingStateLoss();

                    JSONObject jsonObject = new JSONObject(response);
                    // The reply must be an object with a "users" array. Each user needs phone,
                    // name, distance and dp, or JSONException ends the loop and the adapter is
                    // never set.
                    JSONArray jsonArray = jsonObject.getJSONArray("users");
                    JSONObject user;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        user = jsonArray.getJSONObject(i);

                        String phone_temp = user.getString("phone");
                        // Drops the entry whose phone equals the stored local number.
                        if (!phone_temp.equals(phone)) {
                            nearbyFriend = new NearbyFriend();
                            nearbyFriend.setName(user.getString("name"));
                            nearbyFriend.setPhone(user.getString("phone"));
                            // getDouble accepts a number or a numeric string and throws on
                            // anything else.
                            nearbyFriend.setDistance(user.getDouble("distance"));
                            nearbyFriend.setDp_url(user.getString("dp"));
                            arrayList.add(nearbyFriend);
                        }

                    }


                    // The adapter receives this fragment as its click listener and the value
                    // get_chat has at this moment.
                    adapter = new NearbyAdapter(getActivity(), NearByFragment.this, R.layout.nearbylistviewitem, arrayList,get_chat);
                    lv.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogActivity.dismissAllowingStateLoss();
                // Errors are only logged, so the list stays empty.
                Log.d("Error", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as the form body of the POST, as a single phone parameter.
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                params.put("Accept", "application/json");
                return params;
            }


        };

        // Volley's default timeout with -1 retries and backoff 1.0: the request is tried once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);


        chatActivity=new ChatActivity();
        // Registered under the string form of getgroupchannel() on a ChatActivity created here.
        // onDestroyView removes it with the same expression, so both must give the same string.
        SendBird.addChannelHandler(String.valueOf(chatActivity.getgroupchannel()), new SendBird.ChannelHandler() {
            @Override
            public void onMessageReceived(BaseChannel baseChannel, BaseMessage baseMessage) {

                try {
               // The whole tone block sits inside the try, so any exception it throws is printed
               // and the row update below still runs.
               if (notification_tune_flag) {


                      AudioManager audio;

                   audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // The device's default notification sound.
                    Uri notiUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    MediaPlayer mp = MediaPlayer.create(getContext(), notiUri);
                           mp.setVolume(100, 100);
              // Raises the media stream volume to its maximum while notification tones play; when
              // the last ends the volume goes back. Each player is released when its tone ends.
              if (tunes++ == 0) {
                  // Only the first of overlapping tones saves the volume. With two overlapping
                  // tones, tunes goes 0 to 1 to 2. Their completions take it 2 to 1 to 0, and only
                  // the last one restores the saved value.
                  volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
              }
              audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                           mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                               @Override
                               public void onCompletion(MediaPlayer player) {
                                   player.release();
                                   if (--tunes == 0) {
                                       audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                                   }
                               }
                           });

                           mp.start();

               }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set before the type check, so any message sets it, text or not.
                get_chat=true;
                // Only text messages carry a sender here; file and admin messages move no row.
                if (!(baseMessage instanceof UserMessage)) {
                    return;
                }
                // The sender id is compared with the stored phone values.
                String uid=((UserMessage) baseMessage).getSender().getUserId(); //User_id of sendbird user


                // Only the first row with a matching phone moves. For example, a message from the
                // user at index 3 marks that row new and moves it to index 0, and the rows at 0 to
                // 2 shift down by one.
                for(int i=0;i<arrayList.size();i++){

                    if(arrayList.get(i).getPhone().equals(uid)){
                        nearbyFriend=arrayList.get(i);
                        nearbyFriend.setIsnew(true);

                        // Remove then insert keeps the size the same, so the loop can stop right
                        // after.
                        arrayList.remove(i);
                        arrayList.add(0,nearbyFriend);
                        break;

                    }

                }
                // Before the nearby reply there is no adapter yet; the reply shows the list.
                if (lv.getAdapter() != null) {
                    ((ArrayAdapter) lv.getAdapter()).notifyDataSetChanged();
                }

            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(getActivity()!=null)
                    ((MSActivity)getActivity()).trackEvent("Message","MessageClicked","");
                // Clears the new flag the message handler set on this row before the list is
                // refreshed.
                arrayList.get(position).setIsnew(false);


                receiver_phone=arrayList.get(position).getPhone();
                recevier_Name=arrayList.get(position).getName();

                Intent intent = new Intent(getContext(), ChatActivity.class);
                intent.putExtra("Phone", receiver_phone);
                intent.putExtra("Name", recevier_Name);
               // Cleared before the chat starts, so messages arriving during the chat play no tone
               // until onResume.
               notification_tune_flag=false;
                startActivity(intent);
                ((ArrayAdapter) lv.getAdapter()).notifyDataSetChanged();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables tones when the fragment comes back, for example after a chat opened from here
        // is closed.
        notification_tune_flag=true;
        if (this.getActivity()!=null)
            ((MSActivity)this.getActivity()).trackScreen("FellowNearby");

 }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must be an Integer row position, and the cast fails on any other
        // tag.
        int position = ((int) v.getTag()); //getting position of button in listview using "getTag" in chat section when we assigned button as tag

        // The same steps as the row click listener, without the event tracking.
        arrayList.get(position).setIsnew(false);


        receiver_phone=arrayList.get(position).getPhone();
        recevier_Name=arrayList.get(position).getName();

        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("Phone", receiver_phone);
        intent.putExtra("Name", recevier_Name);
        notification_tune_flag=false;
        startActivity(intent);
        ((ArrayAdapter) lv.getAdapter()).notifyDataSetChanged();

    }

    private StringRequest strReq;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending nearby request when the view goes. A request that is cancelled delivers
        // neither callback, so the progress dialog is closed here. The message handler goes too.
        strReq.cancel();
        dialogActivity.dismissAllowingStateLoss();
        SendBird.removeChannelHandler(String.valueOf(chatActivity.getgroupchannel()));
    }
}
