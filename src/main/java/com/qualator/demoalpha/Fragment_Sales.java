/*
 * Shows one project's units for sale in a two-column grid and lets the user pick units to book.
 * onViewCreated wires the views and starts two POST requests: getUnits fetches prices, a plan
 * image, floor names and the units of the current block, and loadWebsite fetches a page address
 * for the WebView. Choosing a floor refetches units for that block. Tapping a card toggles it in
 * the parallel lists unit_ids and unit_names, which startBooking hands to the next activity.
 * Tapping a card's text opens a price dialog whose booking button starts an activity for request
 * code 2; its result triggers a refetch and a call to the host listener. The host must implement
 * Fragment_Sales_Listener, and the arguments bundle supplies agent_id, listing_id, hs_type,
 * project_name and access_level.
 */
package com.qualator.demoalpha;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

import utils.CentralizedCompanyUrls;

/**
 * Implements the adapter's click interface so that SalesAdapter can call oncardClick for a tap on
 * a card and ontextClick for a tap on its text.
 */
public class Fragment_Sales extends Fragment implements SalesAdapter.OnItemClickListener {
    View view;
    TextView txtPageLoading,txtAvailable,text_pending_sales,txtBookings,txtSold,txtBlocked,textFloorName;
    WebView webView;
    CardView cardCash,cardInstallment;
    RequestQueue queue;
    RequestQueue queuebookings;
    MainActivity activity;
    RecyclerView recyclerView;
    SalesAdapter salesAdapter;
    ProgressDialog progressDialog;
    List<SalesItem> salesItems;
    /**
     * Floor names shown by the spinner, rebuilt on each units response. Spinner positions index
     * straight into it, so it must stay the same array the adapter was built from.
     */
    String[] arr;
    Bundle extras;
    ImageView imageMore,image_project_plan,imagePrice;

    TextView txt_client_name,txthouse_value,txtMinimize,txtProjectInfo,txtCash,txtInstallment,txtListingPrice,txtListingPriceInvisible;
    JSONArray floornames;
    /**
     * unit_ids and unit_names grow and shrink together in oncardClick and hold the current
     * selection in tap order.
     */
    ArrayList<String> floor_names,unit_names,unit_ids,em;
    AutoCompleteTextView spinner;
    /**
     * The endpoints are built once, when the fragment is constructed, from the
     * CentralizedCompanyUrls base plus a script name.
     */
    String getUnitsUrl = CentralizedCompanyUrls.getResponseData()+"project_sales.php",getBookableUrl=CentralizedCompanyUrls.getResponseData()+"unit_bookable.php";
    String db_url = CentralizedCompanyUrls.getResponseData()+"get_listing_url.php";
    boolean adapterSet = false;
    protected boolean inhibit_spinner = true;
    List<SalesItem> emptySales;
    LinearLayout linearPlan,linearBottom,linearProject;
    String access_level = "0";
    ExtendedFloatingActionButton fabBookUnits;
    /**
     * Reset at the start of each getUnits; only available is counted from the response.
     */
    int available=0, bookings=0,sold=0,blocked=0, pending=0;
    /**
     * Sent as the "block" POST parameter. It starts as "a" and is replaced by the chosen spinner
     * text minus its first six characters.
     */
    String block="a";
    TextView txtShowSelected;
    Target planTarget; // Picasso holds its targets weakly: this one lives as long as the fragment

    /**
     * Host activity, set in onAttach and cleared in onDetach; told "set" after a booking activity
     * returns.
     */
    private Fragment_Sales_Listener listener;

    /**
     * The host activity must implement this, or onAttach throws.
     */
    public interface Fragment_Sales_Listener{
        void onInputBSent(CharSequence input);
    }


    /**
     * Keeps the inflated root in the view field as well as returning it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_fragment__sales, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the default night mode through AppCompatDelegate's static setting, so every screen
        // of the app is forced into light mode, not only this one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Publishes this fragment through getInstance until onDestroyView clears it.
        instance=this;
        salesItems = new ArrayList<>();

        em = new ArrayList<>();

        unit_names = new ArrayList<>();
        unit_ids = new ArrayList<>();

        fabBookUnits = getView().findViewById(R.id.fabBookUnits);
        // Two separate queues: queue carries the units and page-address requests, and
        // queuebookings carries the bookable check. Both are cancelled and stopped in
        // onDestroyView, and new ones are made each time the view is created again.
        queue = Volley.newRequestQueue(getContext());
        queuebookings = Volley.newRequestQueue(getContext());
        recyclerView = getView().findViewById(R.id.recyclerView_Sales);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
        extras = getArguments();
        // The arguments bundle is required: if getArguments returns null, this line throws a
        // NullPointerException.
        access_level = extras.getString("access_level");

        spinner = getView().findViewById(R.id.spinnerlll);
        progressDialog = new ProgressDialog(getContext());
        // The back button can cancel the wait dialog, but a touch outside it cannot.
        progressDialog.setCanceledOnTouchOutside(false);
        textFloorName = getView().findViewById(R.id.text_floorname);
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(true);
        emptySales = new ArrayList<>();
        txtAvailable = getView().findViewById(R.id.text_available_sales);
        txtBookings = getView().findViewById(R.id.text_bookings_sales);
        txtSold = getView().findViewById(R.id.text_sold_sales);
        txtBlocked = getView().findViewById(R.id.text_blocked_sales);
        text_pending_sales = getView().findViewById(R.id.text_pending_sales);

        floor_names = new ArrayList<>();
         txtListingPrice = getView().findViewById(R.id.txtListingPrice);
        txtListingPriceInvisible = getView().findViewById(R.id.txtListingPriceInvisible);

        // The adapter gets the salesItems list itself; getUnits clears and refills that same list
        // rather than replacing it.
        salesAdapter = new SalesAdapter(getContext(),salesItems);
        image_project_plan = getView().findViewById(R.id.image_project_plan);

        txtMinimize = getView().findViewById(R.id.txtMinimize);
        linearPlan = getView().findViewById(R.id.linearPlan);
        linearBottom = getView().findViewById(R.id.linearBottom);
        linearProject = getView().findViewById(R.id.linearProject);
        txtProjectInfo = getView().findViewById(R.id.txtProjectInfo);
        txtCash = getView().findViewById(R.id.txtCash);

        // The detector only sees events passed to onTouchEvent, and its listener scales the plan
        // image.
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        txtShowSelected = getView().findViewById(R.id.txtShowSelected);

        txtInstallment = getView().findViewById(R.id.txtInstallment);
        webView = view.findViewById(R.id.help_webview);
        txtPageLoading = view.findViewById(R.id.txtPageLoading);
        cardCash = view.findViewById(R.id.cardCash);
        cardInstallment = view.findViewById(R.id.cardInstallment);

        final WebSettings webViewSettings = webView.getSettings();
        // JavaScript is on for the fetched page. The wide viewport and overview mode make the page
        // load zoomed out to fit the view's width.
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setLoadWithOverviewMode(true);

        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading label is hidden once any page finishes, and nothing shows it again.
                txtPageLoading.setVisibility(View.GONE);
            }

        });

        // The toggle listeners are installed before the first fetch, which uses the initial block
        // "a".
        miniMizeProjectInfo();
        miniMize();
        getUnits();
        loadWebsite();

        spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // A floor choice reloads the units for that block.
                inhibit_spinner = true;
                textFloorName.setText(arr[i]);
                // Keeps everything after the first six characters of the chosen text; for example,
                // "Floor 3A" becomes "3A". Text shorter than six characters throws
                // StringIndexOutOfBoundsException.
                block = spinner.getText().toString().substring(6);
                getUnits();


            }
        });

        fabBookUnits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is visible only while at least one unit is selected, as oncardClick
                // sets it.
                startBooking();
            }
        });


        cardCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The two payment cards open the same dialog with the same tag; only pay_mode
                // differs, "cash" here and "installment" below.
                Bundle bundle = new Bundle();
                PayPlan_Dialog dialogFragment = new PayPlan_Dialog ();
                bundle.putString("project_id",extras.getString("listing_id"));
                bundle.putString("pay_mode","cash");
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "payplan_dialog");

            }
        });

        cardInstallment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                PayPlan_Dialog dialogFragment = new PayPlan_Dialog ();
                bundle.putString("project_id",extras.getString("listing_id"));
                bundle.putString("pay_mode","installment");
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "payplan_dialog");

            }
        });


    }

    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Zoom accumulates across gestures, starting from no scaling.
     */
    private float mScaleFactor = 1.f;

    /**
     * Passes each event it receives to the detector and always reports the event as handled.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Let the ScaleGestureDetector inspect all events.
        scaleGestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Multiplies the running factor by this gesture step, then clamps it to 0.1–10. For
            // example, 8 × 1.5 = 12, which is clamped to 10. The same value goes to both axes, so
            // the plan keeps its proportions.
            mScaleFactor *= scaleGestureDetector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            image_project_plan.setScaleX(mScaleFactor);
            image_project_plan.setScaleY(mScaleFactor);
            return true;
        }
    }

    private void startBooking(){
        // The lists go across as their toString text, for example "[A1, A2]", and the count as a
        // string such as "2", so the receiver has to parse them. listing_name comes from the
        // hs_type argument.
        Intent start = new Intent(getContext(),StartBooking.class);
        start.putExtra("unit_names",unit_names.toString());
        start.putExtra("units_no",String.valueOf(unit_names.size()));
        start.putExtra("unit_ids",unit_ids.toString());
        start.putExtra("listing_name",extras.getString("hs_type"));
        start.putExtra("project_id",extras.getString("listing_id"));

        startActivity(start);
    }



    /**
     * True means the section is hidden. Both sections start hidden, so the first tap shows them.
     */
    boolean isMinimized = true,isMinimizedProject = true;

    /**
     * Static handle to the live fragment. It is null before the first onViewCreated and after
     * onDestroyView.
     */
    private static Fragment_Sales instance;
    public static Fragment_Sales getInstance(){
        return instance;
    }

    /**
     * Returns the selection list itself, so the caller sees later taps and any change the caller
     * makes affects this fragment.
     */
    public ArrayList<String> getIds(){
        return unit_ids;
    }

    private void miniMize(){

        // Each tap flips visibility and then flips the flag, so the label and arrow always name
        // the next action.
        txtMinimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isMinimized){
                    linearPlan.setVisibility(View.VISIBLE);
                    txtMinimize.setText("Hide map");
                    txtMinimize.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_black_24dp, 0);

                }
                else {
                    linearPlan.setVisibility(View.GONE);
                    txtMinimize.setText("Show map");
                    txtMinimize.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_expand_more_24, 0);

                }
                isMinimized = !isMinimized;

            }
        });

    }

    private void miniMizeProjectInfo(){

        // Same toggle pattern as miniMize, for the project info panel and its own flag.
        txtProjectInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isMinimizedProject){
                    linearProject.setVisibility(View.VISIBLE);
                    txtProjectInfo.setText("Hide project info");
                    txtProjectInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_black_24dp, 0);

                }
                else {
                    linearProject.setVisibility(View.GONE);
                    txtProjectInfo.setText("Show project info");
                    txtProjectInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_expand_more_24, 0);

                }
                isMinimizedProject = !isMinimizedProject;

            }
        });

    }

    /**
     * Replaced by a fresh inflation on every imageDialog call.
     */
    private View dialogLayout;


    /**
     * Zeroes the counters, shows the wait dialog and empties salesItems and floor_names before
     * posting, so a reply rebuilds them from scratch. The unit selection is not touched, so it
     * survives a floor change.
     */
    private void getUnits(){

        available = 0;
        blocked = 0;
        bookings = 0;
        sold = 0;
        pending = 0;
        progressDialog.show();
        salesItems.clear();
        floor_names.clear();

        StringRequest request = new StringRequest(Request.Method.POST,getUnitsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Dismissed before parsing, so the dialog goes away even when the parse fails.
                progressDialog.dismiss();

                try {
                    JSONObject myresponse = new JSONObject(response);
                    // getString throws JSONException for a missing key. The catch below then shows
                    // "Parse Error!" and skips every later step of this reply.
                    txtCash.setText(myresponse.getString("li_price_cash")+"");
                    txtInstallment.setText(myresponse.getString("li_price_installment")+"");
                    String image_url = myresponse.getString("plan_url");
                    // The load goes into a Target kept in planTarget. A loaded bitmap replaces the
                    // placeholder that onPrepareLoad set; a failed load changes nothing in the
                    // view.
                    Picasso.with(getContext()).load(image_url)
                            .error(R.drawable.ic_baseline_error_24)
                            .placeholder(R.drawable.progress_animation)
                            .into(planTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                                    image_project_plan.setImageBitmap(bitmap);

                                }

                                @Override
                                public void onBitmapFailed(final Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(final Drawable placeHolderDrawable) {
                                    image_project_plan.setImageDrawable(placeHolderDrawable);
                                }
                            });

                    // A new PhotoViewAttacher is attached to the plan image on each reply, which
                    // enables pinch and pan on it; update makes it re-read the image.
                    PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(image_project_plan);
                    photoViewAttacher.update();



                    // Any message other than "Exists" only shows a notice; parsing goes on.
                    if (!myresponse.getString("message").equals("Exists")){
                        Toast.makeText(getContext(),"Project Mapping In Progress", Toast.LENGTH_SHORT).show();
                    }
                    JSONObject js = myresponse.getJSONObject("Floors");
                    // The key contains a space. Its entries become both floor_names and the
                    // spinner's array.
                    floornames = myresponse.getJSONArray("floor names");

                    for (int i = 0; i<floornames.length(); i++) {
                        floor_names.add(floornames.getString(i));
                    }


                    // A NullPointerException while building the spinner adapter is swallowed, and
                    // the units below are still parsed.
                    try {
                        arr = floor_names.toArray(new String[floor_names.size()]);
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,arr);
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(spinnerArrayAdapter);

                    }catch (NullPointerException e){

                    }

                    // Each unit needs all seven keys. A missing key stops the loop in the catch,
                    // so units parsed before it stay in salesItems, but the grid and the count are
                    // not refreshed.
                    JSONArray ja = js.getJSONArray("Units");
                    for (int i=0; i<ja.length();i++){
                        JSONObject js2 = ja.getJSONObject(i);
                        String hs_state = js2.getString("hs_state");
                        String hs_name = js2.getString("hs_name");
                        String image_url2 = js2.getString("image_url");
                        String hs_id = js2.getString("hs_id");
                        String hs_value = js2.getString("hs_value");
                        String client_name = js2.getString("client_name");
                        String hs_type = js2.getString("hs_type");

                       // Only state "1" counts as available. For example, states 1, 2, 1 give "2
                       // AVAILABLE UNITS".
                       if (hs_state.equals("1")) {
                            available++;
                        }

                        salesItems.add(new SalesItem(hs_state,hs_name,image_url2,hs_id,hs_value,client_name,hs_type)

                        );
                    }

                    recyclerView.setAdapter(salesAdapter);
                    salesAdapter.notifyDataSetChanged();

                    // The click listener is installed only when the reply had at least one unit;
                    // once installed, it stays.
                    if (!salesItems.isEmpty()){
                        salesAdapter.setOnItemClickListener(Fragment_Sales.this);
                    }

                   txtAvailable.setText(available+" AVAILABLE UNITS");

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows Volley's error text and closes the wait dialog, so a failed request does
                // not leave it up.
                Toast.makeText(getContext(),error.toString(),Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                // The user and project come from the arguments bundle; block is read when the
                // request is sent, so it reflects the latest floor choice.
                Map<String,String> params = new HashMap<>();
                params.put("user_id",extras.getString("agent_id"));
                params.put("project_id",extras.getString("listing_id"));
                params.put("block",block);

                return params;
            }

        };

        // Zero initial timeout, one retry and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Sent on queue, the same queue loadWebsite uses.
        queue.add(request);
    }

    @Override
    public void oncardClick(int position, CardView clickedView) {
        // Units are matched by id. Selecting A1 and then A2 gives names [A1, A2]; tapping A1 again
        // leaves [A2] and turns its card back to grey. Names are removed by value, so the first
        // equal name is the one that goes.
        SalesItem clickeditem = salesAdapter.getSalesItemAt(position);
        String hs_id = clickeditem.getUnit_id();
        String hs_name = clickeditem.getUnitName();

        if (unit_ids.contains(hs_id)){

            unit_ids.remove(hs_id);
            unit_names.remove(hs_name);
            clickedView.setCardBackgroundColor(Color.parseColor("#808080"));

        }else{

            clickedView.setCardBackgroundColor(Color.parseColor("#4CAF50"));
            unit_ids.add(hs_id);
            unit_names.add(hs_name);

        }

        // The fab, the label and the header text follow whether anything is selected; the label
        // shows the list's toString, for example "[A1, A2]".
        if (unit_names.isEmpty()){

            textFloorName.setText("");
            fabBookUnits.setVisibility(View.GONE);
            textFloorName.setVisibility(View.GONE);
            txtShowSelected.setText(R.string.select_units);
        }else{
            textFloorName.setText(unit_names.toString());
            fabBookUnits.setVisibility(View.VISIBLE);
            textFloorName.setVisibility(View.VISIBLE);
            txtShowSelected.setText(R.string.selected_units);
        }




    }

    @Override
    public void ontextClick(int position, CardView clickedView) {
        SalesItem clickeditem = salesAdapter.getSalesItemAt(position);
        // Builds and shows the price dialog for the tapped unit.
        imageDialog(clickeditem, clickeditem.getImage_url(), clickeditem.getHs_value(), clickeditem.getClient_name()).show();

    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. It needs an attached activity for getActivity.
     */
    public boolean checkInternetConnection() {
        // Get Connectivity Manager class object from Systems Service
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get Network Info from connectivity Manager
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Check for network connections
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected())
            return true;
        else return false;

    }

    private void openBookable(SalesItem clickeditem){

        Intent start = new Intent(getContext(),SaleProcessActivity.class);
        start.putExtra("user_id",extras.getString("agent_id"));
        start.putExtra("project_id",extras.getString("listing_id"));
        start.putExtra("project_name",extras.getString("project_name"));
        start.putExtra("unit_name",clickeditem.getUnitName());
        start.putExtra("unit_value",clickeditem.getHs_value());
        start.putExtra("unit_id",clickeditem.getUnit_id());
        // Request code 2 is the one onActivityResult watches for.
        startActivityForResult(start,2);
    }

    /**
     * Posts the user, project and unit to the bookable endpoint. On "success" true it does
     * nothing. On false, the "log" and "pending" keys must be present, and each one that is true
     * shows its own toast, so both toasts can appear.
     */
    private void checkifbookable(final String unit_id, final SalesItem clickeditem){

        StringRequest request = new StringRequest(Request.Method.POST,getBookableUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);


                     if (!jsonObject.getBoolean("success")) {
                         boolean logged = jsonObject.getBoolean("log");
                         boolean pending = jsonObject.getBoolean("pending");
                         if (logged){
                             Toast.makeText(getContext(),"You have already booked this unit",Toast.LENGTH_SHORT).show();
                         }

                         if (pending){
                             Toast.makeText(getContext(),"You have already reserved the allowed 3 units",Toast.LENGTH_SHORT).show();
                         }
                    }




                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),error.toString(),Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> params = new HashMap<>();
                params.put("user_id",extras.getString("agent_id"));
                params.put("project_id",extras.getString("listing_id"));
                params.put("unit_id",unit_id);

                return params;
            }

        };

        queuebookings.add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for request 2 reloads the units and notifies the host, whether the
        // activity completed or was cancelled.
        if (requestCode == 2) {
            getUnits();
            listener.onInputBSent("set");
        }
    }

    public Dialog imageDialog(final SalesItem clickeditem, String image, String value, String client_name){
        // A new layout, and new value and name fields, are created on every call, and the fields
        // always point at the latest dialog.
        dialogLayout = getLayoutInflater().inflate(R.layout.image_dialog, null);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.custom_anim);
        dialogLayout.setAnimation(animation);
        dialogLayout.startAnimation(animation);

        AlertDialog.Builder builder = null;


            builder = new AlertDialog.Builder(getContext());
            // BACK only closes the dialog; BOOK UNIT goes to openBookable for this unit.
            builder.setView(dialogLayout)
                    .setNeutralButton("BACK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("BOOK UNIT", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openBookable(clickeditem);

                        }
                    });

        imageMore = dialogLayout.findViewById(R.id.imageID);
        txthouse_value = dialogLayout.findViewById(R.id.texthousevalueImageDialog);
        imagePrice = dialogLayout.findViewById(R.id.imagePriceImageDialog);

        txt_client_name = dialogLayout.findViewById(R.id.textClientNameFragmentSales);


        YoYo.YoYoString shake = YoYo.with(Techniques.Shake).repeat(1000000).playOn(imagePrice);
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        // The value must parse as an int; text that is not a number, or a value beyond int range,
        // throws NumberFormatException. US grouping turns "2500000" into "Price : 2,500,000".
        txthouse_value.setText("Price : "+nf.format(Integer.parseInt(value)));
        txt_client_name.setText(client_name);
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(d -> shake.stop()); // the shake ends with the dialog
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails attachment at once with a RuntimeException when the host does not implement the
        // listener, instead of failing later when it is called.
        if (context instanceof Fragment_Sales_Listener){
            listener = (Fragment_Sales_Listener) context;
        }
        else{
            throw new RuntimeException(context.toString() +" must implement FragmentAListener");
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // no reply reaches a screen that is gone, and the queues' threads end with it
        queue.cancelAll(request -> true);
        queue.stop();
        queuebookings.cancelAll(request -> true);
        queuebookings.stop();
        // Clears the static handle only if it still points here, so a newer fragment's handle is
        // kept.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the detached activity.
        listener =null;

    }

    /**
     * Posts listing_id and loads the "url" field of the reply into the WebView. A reply without
     * that key only prints the stack trace.
     */
    private void loadWebsite(){

        StringRequest request = new StringRequest(Request.Method.POST,db_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JSONObject myresponse = null;
                try {
                    myresponse = new JSONObject(response);
                    String url = myresponse.getString("url");
                    webView.loadUrl(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested before the NetworkError branch. Error types not listed here show no
                // toast.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }

            }
        }){
            @Override
            protected  Map<String,String> getParams(){

                Map<String,String> params = new HashMap<>();
                params.put("listing_id",extras.getString("listing_id"));
                return params;
            }

        };
        // Same retry settings as getUnits, on the same queue.
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));

        queue.add(request);
    }


    public void expand(){
    }


}
