/*
 * Shows the zones fetched from the server, loaded and deduplicated the same way as the zone view
 * of Listings, and sends any tap on a zone to StartupActivity. onCreate wires the list and the
 * back button, then calls getZones. The POST reply to getZones fills mListingsList with one item
 * per distinct zone name before the adapter is attached. The reply's projects are not read here,
 * and which zone is tapped makes no difference.
 */
package com.qualator.demoalpha;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

public class Listings_Welcome extends AppCompatActivity implements ListingsAdapter.OnItemClickListener{

    private RecyclerView mRecyclerView;
    private ArrayList<ListingsItem> mListingsList;
    private ListingsAdapter mListingAdapter;

    ImageView backListings;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces the light theme for the whole app and keeps the window out of screenshots and
        // screen recordings.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_listings_welcome);

        mRecyclerView = findViewById(R.id.recyclerview_listings);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mListingsList = new ArrayList<>();
        queue = Volley.newRequestQueue(this);

        backListings = findViewById(R.id.backListings);
        // The adapter shares mListingsList and is attached only in the reply handler, so the list
        // stays blank until a reply parses.
        mListingAdapter = new ListingsAdapter(this, mListingsList);

        getZones();

        backListings.setOnClickListener(new View.OnClickListener() { //back to previous activity
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
            }
        });

    }

    /**
     * Endpoint built from the shared base URL when the instance is created.
     */
    String getZonesUrl = CentralizedCompanyUrls.getResponseData()+"get_zones.php";
    /**
     * Posts an empty form while a progress dialog shows, then either fills the zone list or shows
     * a toast for the error type.
     */
    public void getZones() {

        ProgressDialog progressDialog = new ProgressDialog(Listings_Welcome.this);
        progressDialog.setMessage("Loading Listings...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getZonesUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without a "zones" array throws JSONException and shows "Parse
                    // Error!", and no items are added.
                    JSONArray jsonArray = jsonObject.getJSONArray("zones");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsObject = jsonArray.getJSONObject(i);

                        String li_zonename = jsObject.getString("li_zonename");
                        String project_no = jsObject.getString("project_no");
                        String total_units = jsObject.getString("total_units");

                        // Duplicate zone names are skipped. Numbers come from the server index
                        // plus one, so zones A, A, B yield 1 and 3, and subtitles read like "2
                        // project(s) with 40 units".
                        if(mListingsList.stream().noneMatch(item -> item.getListing_name().equals(li_zonename))) {
                            mListingsList.add(new ListingsItem(String.valueOf(i + 1), li_zonename,
                                    project_no + " project(s) with " + total_units + " units"));
                        }
                    }

                    // listingsList only feeds the emptiness check; the adapter shows
                    // mListingsList.
                    LinkedHashSet<ListingsItem> listingsItems = new LinkedHashSet<>(mListingsList);
                    ArrayList<ListingsItem> listingsList = new ArrayList<>(listingsItems);

                    mRecyclerView.setAdapter(mListingAdapter);
                    // With no zones the listener stays unset, so taps do nothing.
                    if(!listingsList.isEmpty())
                        mListingAdapter.setOnItemClickListener(Listings_Welcome.this);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getApplicationContext() != null) {
                    // NoConnectionError extends NetworkError in Volley, so it is tested first to
                    // get "No Network!". Error types not listed here show no toast.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getApplicationContext(), "No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getApplicationContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getApplicationContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getApplicationContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        // Passes an initial timeout of 0 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * The position is ignored: every zone opens StartupActivity with a right-to-left slide, and
     * this screen stays on the back stack.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getApplication(), StartupActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // no reply reaches a closed screen, and the queue's threads end with it
        queue.cancelAll(request -> true);
        queue.stop();
    }
}
