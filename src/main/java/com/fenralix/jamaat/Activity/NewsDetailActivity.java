/*
 * Shows one news article. The title and body are fetched from the article endpoint using the id of
 * the News passed in the intent, while the image comes from a "url" extra. If the request fails or
 * its body cannot be read, the title and text passed as intent extras are shown instead, with a
 * snackbar explaining the failure. The toolbar menu offers back navigation and sharing of the
 * passed text.
 */
package com.fenralix.jamaat.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.squareup.picasso.Picasso;
import com.fenralix.jamaat.Base.MSActivity;
import com.fenralix.jamaat.Model.News;
import com.fenralix.jamaat.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends MSActivity {

    TextView titleTextVIew, descTextView;
    ImageView iv;
    String newsTitle, newsText, imageUrl;
    News news;
    /**
     * Anchor for the snackbars; it is found in onCreate after the request has been started.
     */
    View view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdetail);
        setupToolbar();
        // The "news" extra must be a serialized News, because its id is needed to build the
        // request URL.
        news = (News) getIntent().getSerializableExtra("news");
        // The request starts before the views and the fallback extras are read below; its
        // listeners use those fields, so they rely on the response arriving after onCreate has
        // finished.
        getNewsDetail();
        setTitle(R.string.news_detail);
        view = findViewById(R.id.root_view);
        iv = findViewById(R.id.detail_image);
        imageUrl = getIntent().getStringExtra("url");
        // The app logo is shown while the image loads.
        Picasso.with(this).load(imageUrl).placeholder(R.drawable.ji_logo).into(iv);
        titleTextVIew = findViewById(R.id.news_title_detail);
        descTextView = findViewById(R.id.news_desc_detail);
        newsText = getIntent().getStringExtra("desc");
        newsTitle = getIntent().getStringExtra("title");
    }

    private void getNewsDetail(){
        showProgressDialog();
        RequestQueue queue = getRequestQueue();
        // The article id goes straight into the query string, e.g. id 57 gives ...?article_id=57.
        String url = "http://articles.example/ur/api.php?article_id=" + news.getId();
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The body must be a JSON array; only its first object is used, and that
                    // object must have both a title and a detail key.
                    JSONArray array = new JSONArray(response);
                    JSONObject jo = array.getJSONObject(0);
                    String title = jo.getString("title");
                    String detail = jo.getString("detail");
                    titleTextVIew.setText(title);
                    descTextView.setText(detail);
                    dismissProgressDialog();
                } catch (JSONException e) {
                    // Any parse failure, including an empty array, falls back to the title and
                    // text passed in the intent.
                    e.printStackTrace();
                    dismissProgressDialog();
                    titleTextVIew.setText(newsTitle);
                    descTextView.setText(newsText);
                    Snackbar snackbar = Snackbar.make(view, "Network Connection problem" , Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // Volley's NoConnectionError is a subclass of NetworkError, so a missing
                // connection also lands in this first branch; error types not listed here show no
                // snackbar but still fall back to the passed text.
                if (error instanceof NetworkError) {
                    Snackbar snackbar = Snackbar.make(view, "Network Connection problem" , Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (error instanceof ServerError) {
                    Snackbar snackbar = Snackbar.make(view, "problem while connecting to server" , Snackbar.LENGTH_LONG);
                    snackbar.show();

                } else if (error instanceof AuthFailureError) {
                    Snackbar snackbar = Snackbar.make(view, "Authentication  Failure Error" , Snackbar.LENGTH_LONG);
                    snackbar.show();

                } else if (error instanceof ParseError) {
                    Snackbar snackbar = Snackbar.make(view, "Unable to parse Data" , Snackbar.LENGTH_LONG);
                    snackbar.show();

                } else if (error instanceof TimeoutError) {
                    Snackbar snackbar = Snackbar.make(view, "Connection TimeOut" , Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                titleTextVIew.setText(newsTitle);
                descTextView.setText(newsText);
            }
        })

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                params.put("Accept", "application/json");
                return params;
            }

        };
        // Volley's default timeout and a retry count of -1: the request is tried only once, and a
        // stalled server ends in the error listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);

    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("NewsLanding/Detail");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share,menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        // The home (up) arrow acts like back, share opens the chooser, and any other item goes to
        // the base class.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_share:
                shareNews();
                break;
                default:
                    result = super.onOptionsItemSelected(item);

        }
       return result;
    }

    private void shareNews(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Shares the "desc" extra from the intent, not the detail text fetched from the server.
        intent.putExtra(Intent.EXTRA_TEXT, newsText);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "Share news via..."));
    }
}
