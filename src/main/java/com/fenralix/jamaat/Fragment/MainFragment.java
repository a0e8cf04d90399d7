/*
 * Shows a news list and an image slider, both filled from one GET request sent when the view is
 * created. The reply is a JSON array of articles. Each entry becomes a News row and adds its image
 * URL to the slider, and tapping a row opens NewsDetailActivity with that row's fields. The host
 * activity must be an MSActivity, which supplies the request queue and the progress dialog shown
 * while the request is pending. The pending request is kept in strReq so that onDestroyView can
 * cancel it and close the dialog.
 */
package com.fenralix.jamaat.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.fenralix.jamaat.Activity.NewsDetailActivity;
import com.fenralix.jamaat.Adapter.NewsAdapter;
import com.fenralix.jamaat.Base.MSActivity;
import com.fenralix.jamaat.Model.News;
import com.fenralix.jamaat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on both slides and list rows. A list position matches an index in arrayList
 * because the adapter is built from that list.
 */
public class MainFragment extends Fragment implements BaseSliderView.OnSliderClickListener, AdapterView.OnItemClickListener {

    /**
     * Bound in onCreateView before the request is queued, so it is set by the time imageSlider
     * adds slides from a reply.
     */
    SliderLayout slider;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle("News");
        View view = inflater.inflate(R.layout.scrore_new, container, false);

        slider = view.findViewById(R.id.slider);
        ListView listView = view.findViewById(R.id.list_news);
        // Row clicks reach onItemClick, which uses the clicked position as an index into
        // arrayList.
        listView.setOnItemClickListener(this);
        if (getActivity() != null)
            ((MSActivity) getActivity()).showProgressDialog();
        // The queue belongs to the hosting MSActivity, so this request shares it with the
        // activity's other requests.
        RequestQueue queue = ((MSActivity) getActivity()).getRequestQueue();
        String url = "http://portal.example/ur/api.php";

        // Stored in a field until a listener runs, so that onDestroyView can cancel the request. Its
        // callbacks capture the local view and listView.
        strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not a JSON array throws here, before the lists are cleared,
                    // so the earlier rows stay and the code after the catch still dismisses the
                    // dialog.
                    JSONArray ja = new JSONArray(response);
                    JSONObject jo;
                    // A new view shows this reply alone.
                    arrayList.clear();
                    images.clear();
                    for (int i = 0; i < ja.length(); i++) {
                        jo = ja.getJSONObject(i);

                        String url;
                        // A value containing "http" anywhere is used as a full URL. Any other
                        // value is treated as a file name and appended to the fixed image folder
                        // path.
                        if (jo.getString("featured_image").contains("http"))
                            url = jo.getString("featured_image");
                        else
                            url = "http://www.portal.example/ur/articleanddocimgs//" + jo.getString("featured_image");


                        String detail = jo.getString("short_desc");
                        // No time is read from the reply, so every News gets an empty time.
                        String time = "";
                        // URLs are added in reply order, so images index i and arrayList index i
                        // come from the same entry.
                        images.add(url);
                        // A missing key throws JSONException, which ends the loop with only the
                        // earlier entries in the lists and skips the slider and adapter setup.
                        String title = jo.getString("title");
                        String id = jo.getString("id");

                        News n = new News();
                        n.setId(id);
                        n.setUrl(url);
                        n.setDescription(detail);
                        n.setTime(time);
                        n.setTitle(title);
                        arrayList.add(n);
                    }


                    // imageSlider shows up to the first four images.
                    imageSlider(images);
                    // A new adapter over the shared arrayList is built for each reply that parses
                    // fully.
                    NewsAdapter adapter = new NewsAdapter(getActivity(), arrayList);
                    listView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Cleared in both listeners so that onDestroyView can tell the request has
                // finished and does not cancel it or dismiss the dialog again.
                strReq = null;
                // getActivity() returns null once the fragment is detached, so the dialog is only
                // dismissed while it is still attached.
                if (getActivity() != null)
                    ((MSActivity) getActivity()).dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                strReq = null;
                if (getActivity() != null)
                    ((MSActivity) getActivity()).dismissProgressDialog();
                // Each Volley error subtype gets its own Snackbar message. Any other VolleyError
                // shows nothing apart from the dialog closing.
                if (error instanceof NetworkError) {
                    // view is the root inflated in onCreateView and captured by this callback.
                    Snackbar snackbar = Snackbar.make(view, "Network Connection problem", Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (error instanceof ServerError) {
                    Snackbar snackbar = Snackbar.make(view, "problem while connecting to server", Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (error instanceof AuthFailureError) {
                    Snackbar snackbar = Snackbar.make(view, "Authentication  Failure Error", Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (error instanceof ParseError) {
                    Snackbar snackbar = Snackbar.make(view, "Unable to parse Data", Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (error instanceof TimeoutError) {
                    Snackbar snackbar = Snackbar.make(view, "Connection TimeOut", Snackbar.LENGTH_LONG);
                    snackbar.show();

                }
            }
        }) {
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
        // The request runs asynchronously. Volley delivers the listeners on the main thread, after
        // onCreateView has returned.
        queue.add(strReq);

        return view;
    }


    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    /**
     * Non-null only from queue.add until a listener runs, or until onDestroyView cancels it.
     */
    private StringRequest strReq;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Sends the whole News object plus its title, description and URL as separate extras.
        // putExtra only accepts the object because News is Serializable or Parcelable.
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra("news", arrayList.get(i));
        intent.putExtra("title", arrayList.get(i).getTitle());
        intent.putExtra("desc", arrayList.get(i).getDescription());
        intent.putExtra("url", arrayList.get(i).getUrl());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null)
            ((MSActivity) getActivity()).trackScreen("NewsLanding");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // strReq is null once a listener has run. A cancelled request calls neither listener, so
        // the progress dialog is closed here.
        if (strReq != null) {
            strReq.cancel();
            ((MSActivity) getActivity()).dismissProgressDialog();
        }
    }

    /**
     * Both lists are fields, refilled by each reply.
     */
    final ArrayList<News> arrayList = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();


    /**
     * Shows up to the first four entries of list. HashMap key order decides the slide order, which
     * is not necessarily JI1 to JI4.
     */
    public void imageSlider(ArrayList<String> list) {

        // Keys run JI1 upward, one per URL, with at most four. For example, six URLs give JI1 to
        // JI4, and two URLs give JI1 and JI2.
        HashMap<String, String> url_maps = new HashMap<>();
        for (int i = 0; i < list.size() && i < 4; i++) {
            url_maps.put("JI" + (i + 1), list.get(i));
        }

        for (String name : url_maps.keySet()) {
            // Each slide shows its key as the description and loads the mapped URL.
            TextSliderView textSliderView = new TextSliderView(getActivity());
            textSliderView
                    .description(name)
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            // The key is also stored under "extra" in the slide's bundle, where the slide passed
            // to onSliderClick carries it.
            textSliderView.getBundle()
                    .putString("extra", name);

            // Slides are appended to whatever the slider already holds.
            slider.addSlider(textSliderView);
        }

        slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays 4000 ms, four seconds, before the Accordion transition to the next.
        slider.setDuration(4000);
    }

}
