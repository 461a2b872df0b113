/*
 * Shows zones fetched from a server and, after a zone is tapped, the projects in that zone that
 * still have units available, switching between two lists on one screen. onCreate wires the views
 * and starts getZones. The POST reply to getZones fills the zone list and keeps the reply's
 * "projects" object as text in projectnames. onItemClick later reparses that stored text without a
 * second request, filling the project list, project_names and projectHashmap. Tapping a project
 * opens Listing_Info when a network is connected, and the back-to-zones button restores the zone
 * list.
 */
package com.qualator.demoalpha;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

public class Listings extends AppCompatActivity  implements ListingsAdapter.OnItemClickListener , Campaign_Adapter.OnItemClickListener{

    /**
     * Zone list; it shares mListingsList with mListingAdapter, so items added to that list are
     * what the adapter displays.
     */
    private RecyclerView mRecyclerView;
    private ArrayList<ListingsItem> mListingsList;
    private ListingsAdapter mListingAdapter;

    /**
     * Project list, shown in place of the zone list after a zone is tapped; its adapter is rebuilt
     * on each tap.
     */
    private RecyclerView recyclerview_new;
    private ArrayList<CampaignItem> mCampaignList;
    private Campaign_Adapter mCampaignAdapter;

    /**
     * Set to the newest instance in onCreate; being weak, it does not keep a destroyed screen in
     * memory.
     */
    public static WeakReference<Listings> weakActivity;

    ImageView backListings;
    RequestQueue queue;
    ExtendedFloatingActionButton backToZones, btnBook;
    TextView textTitleListings;

    ImageView imgOptions;
    /**
     * Titles of the projects listed for the last tapped zone, cleared and refilled by onItemClick.
     */
    ArrayList<String> project_names;
    /**
     * Maps each listed project's title to its listing_id; a repeated title keeps the last id put.
     */
    Map<String, String> projectHashmap;

    /**
     * Returns the instance stored by the latest onCreate, or null once the garbage collector has
     * cleared it.
     */
    public static Listings getInstanceActivity(){
        return weakActivity.get();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces the light theme for the whole app, not only this screen, and FLAG_SECURE keeps
        // the window out of screenshots and screen recordings.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_listings);

        mRecyclerView = findViewById(R.id.recyclerview_listings);
        // setHasFixedSize tells the RecyclerView that its own size does not depend on the
        // adapter's contents, so item changes skip a full relayout.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerview_new = findViewById(R.id.recyclerview_new);
        recyclerview_new.setHasFixedSize(true);
        recyclerview_new.setLayoutManager(new LinearLayoutManager(this));

        mListingsList = new ArrayList<>();
        mCampaignList = new ArrayList<>();
        queue = Volley.newRequestQueue(this);

        backToZones = findViewById(R.id.backToZones);
        backListings = findViewById(R.id.backListings);
        textTitleListings = findViewById(R.id.textTitleListings);

        project_names = new ArrayList<>();
        projectHashmap = new HashMap<>();

        weakActivity = new WeakReference<>(Listings.this);

        btnBook = findViewById(R.id.btnBook);

        // The adapter is created now but attached only in the getZones reply, so no zone can be
        // clicked before projectnames has been filled.
        mListingAdapter = new ListingsAdapter(this, mListingsList);

        //Options Menu ui
        imgOptions = (ImageView) findViewById(R.id.imgOptions);

        imgOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        // Only starts the request; the reply arrives later on the main thread, after onCreate has
        // set the listeners below.
        getZones();

        backToZones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alternateLayouts();
            }
        });

        backListings.setOnClickListener(new View.OnClickListener() { //back to previous activity
            @Override
            public void onClick(View view) {
                // Leaves the screen and plays a left-to-right slide instead of the default
                // transition.
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
            }
        });

        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Listings.this, ReferProject.class);
                startActivity(intent);
            }
        });

        // Each time this screen is created, the "savedId" entry in the "savedId" preferences file
        // is overwritten with an empty string; apply writes to disk in the background.
        SharedPreferences settings_prefDetails = getSharedPreferences("savedId", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings_prefDetails.edit();
        editor.putString("savedId", "");
        editor.apply();

    }

    /**
     * Shows the options dialog with an empty argument bundle; the chosen action's name is only
     * echoed in a short toast.
     */
    private void showMenu(){
        final Menu_Dialog callbackDialog = Menu_Dialog.newInstance();
        Bundle args = new Bundle();
        callbackDialog.setCallback(new Menu_Dialog.Callback() {
            @Override
            public void onActionClick(String name) {
                Toast.makeText(Listings.this, name, Toast.LENGTH_SHORT).show();
            }
        });
        callbackDialog.setArguments(args);
        callbackDialog.show(getSupportFragmentManager(),"tag");
    }

    /**
     * Switches back to the zone view by undoing the visibility changes made in onItemClick; the
     * project list keeps its data until the next zone tap.
     */
    private void alternateLayouts(){
        textTitleListings.setText("Zones");
        recyclerview_new.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        backToZones.setVisibility(View.GONE);
        btnBook.setVisibility(View.GONE);
    }

    /**
     * Endpoint of the zones request, built from the base that CentralizedCompanyUrls returns when
     * the instance is created.
     */
    String getZonesUrl = CentralizedCompanyUrls.getResponseData()+"get_zones.php";
    String getZonesListUrl = CentralizedCompanyUrls.getResponseData()+"get_zones_list.php";
    /**
     * Holds the reply's "projects" object as JSON text between getZones and onItemClick; it is set
     * only when a reply contains that object.
     */
    String projectnames = "";
    /**
     * Posts an empty form to the zones endpoint while a progress dialog shows. On success it fills
     * mListingsList with one item per distinct zone name and attaches the adapter; on failure it
     * shows a toast for the error type.
     */
    public void getZones() {

        ProgressDialog progressDialog = new ProgressDialog(Listings.this);
        progressDialog.setMessage("Loading Listings...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getZonesUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("zones");

                    // String.valueOf stores the object as JSON text for onItemClick to reparse. A
                    // missing "projects" key throws here, after the zones array was read but
                    // before any zone is added, so the list stays empty and "Parse Error!" shows.
                    projectnames = String.valueOf(jsonObject.getJSONObject("projects"));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsObject = jsonArray.getJSONObject(i);

                        String li_zonename = jsObject.getString("li_zonename");
                        String project_no = jsObject.getString("project_no");
                        String total_units = jsObject.getString("total_units");

                        // Skips a zone whose name is already listed, so each name appears once.
                        // The number is the server index plus one, so zones A, A, B yield items
                        // numbered 1 and 3.
                        if(mListingsList.stream().noneMatch(item -> item.getListing_name().equals(li_zonename))) {
                            // The subtitle joins two reply fields: project_no "2" and total_units
                            // "40" give "2 project(s) with 40 units".
                            mListingsList.add(new ListingsItem(String.valueOf(i + 1), li_zonename,
                                    project_no + " project(s) with " + total_units + " units"));
                        }
                    }

                    // listingsList is used only for the emptiness check below; the adapter keeps
                    // showing mListingsList.
                    LinkedHashSet<ListingsItem> listingsItems = new LinkedHashSet<>(mListingsList);
                    ArrayList<ListingsItem> listingsList = new ArrayList<>(listingsItems);

                    // Attaching the adapter makes the RecyclerView read the list filled above; the
                    // click listener is set only when at least one zone exists.
                    mRecyclerView.setAdapter(mListingAdapter);
                    if(!listingsList.isEmpty())
                        mListingAdapter.setOnItemClickListener(Listings.this);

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
                    // Order matters: in Volley, NoConnectionError is a subclass of NetworkError,
                    // so it is tested first to get "No Network!" rather than "Network Error!".
                    // Error types not listed here show no toast.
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
            // No form fields are sent, so the POST body is empty.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        // The first argument is the initial timeout in milliseconds, here 0; the retry count and
        // backoff multiplier are Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Returns the live list, not a copy, so callers see it change on the next zone tap.
     */
    public ArrayList<String> getProject_names() {
        return project_names;
    }

    public Map<String, String> getProject_Hashmap() {
        return projectHashmap;
    }

    /**
     * ListingsAdapter calls this with a position in mListingsList, the same list it shows. The
     * method swaps to the project view, then reparses projectnames and keeps only projects whose
     * lizone equals the tapped zone's name and whose total_available is above zero.
     */
    @Override
    public void onItemClick(int position) {
        ListingsItem clickedItem = mListingsList.get(position);

        textTitleListings.setText("Projects");
        recyclerview_new.setVisibility(View.VISIBLE);
        backToZones.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        btnBook.setVisibility(View.VISIBLE);

        // Both are cleared so that a second tap does not mix the projects of two zones.
        mCampaignList.clear();
        project_names.clear();

        try {

            JSONObject jsonObject = new JSONObject(projectnames);
            JSONArray jsonArray = jsonObject.getJSONArray("project_name");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsObject = jsonArray.getJSONObject(i);

                String li_title = jsObject.getString("li_title");
                String li_type = jsObject.getString("li_type");
                String li_category = jsObject.getString("li_category");
                String listing_id = jsObject.getString("listing_id");
                String li_for = jsObject.getString("li_for");
                String li_units = jsObject.getString("li_units");
                String li_total = jsObject.getString("li_total");
                String li_countrycode = jsObject.getString("li_countrycode");
                String li_town = jsObject.getString("li_town");
                String li_county = jsObject.getString("li_county");
                String li_latitude = jsObject.getString("li_latitude");
                String li_longtude = jsObject.getString("li_longtude");
                String total_available = jsObject.getString("total_available");
                String total_bookings = jsObject.getString("total_bookings");
                String total_sold = jsObject.getString("total_sold");
                String total_blocked = jsObject.getString("total_blocked");
                String total_pending = jsObject.getString("total_pending");
                String stage = jsObject.getString("name"); //devel stage

                String mlizone = jsObject.getString("lizone");

                // only projects in the clicked zone that still have available units
                if(clickedItem.getListing_name().equals(mlizone)) {

                    // A project with total_available "0" is skipped even when its zone matches.
                    if (Integer.parseInt(total_available) > 0) {

                        project_names.add(li_title);
                        projectHashmap.put(li_title, listing_id);

                        // Numbers run 1, 2, 3 over kept projects only: if the third and fifth
                        // entries match, they are numbered 1 and 2. The "0" and "" arguments are
                        // fixed for every item built here.
                        mCampaignList.add(new CampaignItem(String.valueOf(mCampaignList.size() + 1), li_title,
                                li_type, li_category, listing_id, li_for, li_units, li_total, li_countrycode, li_town,
                                li_county, li_latitude, li_longtude, "0", "",
                                total_available, total_bookings, total_blocked, total_sold, stage, total_pending));

                    }
                }
            }

            // Each tap makes a new adapter over the same mCampaignList object, replacing the
            // previous one on the list.
            mCampaignAdapter = new Campaign_Adapter(this, mCampaignList);

            recyclerview_new.setAdapter(mCampaignAdapter);
            if(!mCampaignList.isEmpty())
                mCampaignAdapter.setOnItemClickListener(Listings.this);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Parse Error!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onMoreInfoClick(int position) {

    }


    /**
     * Opens Listing_Info for the tapped project when a network is connected; otherwise shows a
     * toast. listing_type carries the item's getName() value, and agentID and accessLevel are
     * always "0" from this screen.
     */
    @Override
    public void oncampaignClick(int position) {

        if (checkInternetConnection()) {

            CampaignItem clickedItem = mCampaignList.get(position);
            String listingID = clickedItem.getMlisting_id();

            Intent listingInfo = new Intent(this, Listing_Info.class);

            listingInfo.putExtra("listing_name", clickedItem.getMlisting_titleItem());
            listingInfo.putExtra("listing_type", clickedItem.getName());
            listingInfo.putExtra("listingID", listingID);
            listingInfo.putExtra("agentID", "0");
            listingInfo.putExtra("accessLevel", "0");

            startActivity(listingInfo);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else {
            Toast.makeText(this, "Make Sure You Have Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * True only when an active network exists and reports itself both available and connected; the
     * active network is looked up again for each of the three checks.
     */
    public boolean checkInternetConnection(){

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // no reply reaches a closed screen, and the queue's threads end with it
        queue.cancelAll(request -> true);
        queue.stop();
    }
}
