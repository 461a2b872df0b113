/*
 * Fetches and shows one pay plan's instalments with paid and balance totals. onCreate sets up the
 * list, the two total labels and a Volley queue, then calls setPayDate, which posts credentials
 * and ids taken from the launching Intent. The response callback reads paydate.user_paydate,
 * numbers each instalment from 1, adds it to mPayPlanDetailsList for the RecyclerView and sums
 * amounts into the totals. feed rebuilds the same list from the JSON array in datta, keeping only
 * rows whose plan_id matches the Intent's planid. onDestroy cancels pending requests so no
 * callback touches views after the screen closes.
 */
package com.qualator.demoalpha;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

public class Activity_PayPlan_Details extends AppCompatActivity implements
        PayPlanDetailsAdapter.OnItemClickListener {

    String[] myDataFromActivity;

    private RecyclerView mRecyclerView;
    private PayPlanDetailsAdapter mPayPlanDetailsAdapter;
    /**
     * Backing list shared with the adapter; both setPayDate and feed fill it, so the adapter must
     * be given this same instance.
     */
    private ArrayList<PayPlan_Details_Item> mPayPlanDetailsList;
    /**
     * Staging list for feed; rows are collected here before being copied into mPayPlanDetailsList.
     */
    private ArrayList<PayPlan_Details_Item> ListTwo;
    private SharedPreferences sharedPref;
    RequestQueue queue;
    TextView txtTotal, txtBalance;
    private String paid_incremental_final;
    String datta;

    /**
     * Built once when the activity is constructed, by appending the script name to the base
     * address from CentralizedCompanyUrls.
     */
    String dbUrl = CentralizedCompanyUrls.getResponseData()+"get_paydate.php";

    /**
     * paid_am holds the amount of the row being parsed and is shared by the response loop and
     * feed; it is set back to 0 once the loop ends.
     */
    int paid_incr_total = 0, paid_am;
    Intent intent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces the light theme as the app-wide default before the layout is inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity__pay_plan__details);


        mRecyclerView = findViewById(R.id.recyclerviewpayplandetails);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mPayPlanDetailsList = new ArrayList<>();
        ListTwo = new ArrayList<>();
        queue = Volley.newRequestQueue(this);

        txtTotal = findViewById(R.id.textPayplanDetailsTotalPaid);
        txtBalance = findViewById(R.id.textPayplanDetailsTotalUnPaid);

        paid_incremental_final = "";

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        intent = getIntent();
        // Runs after the views, list and queue exist, because the response callback writes to all
        // of them.
        setPayDate();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(int position) {


        // Positions index mPayPlanDetailsList in the order the rows were added.
        PayPlan_Details_Item clickedItem = mPayPlanDetailsList.get(position);

    }

    private void setPayDate(){

        // Shown before the request is queued and dismissed first in both the success and error
        // callbacks, so it never outlives the request.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading PayPlan");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, dbUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        try {
                            JSONObject jsnobject = new JSONObject(response);
                            JSONObject baseObject = jsnobject.getJSONObject("paydate");
                            JSONArray jsonArray = baseObject.getJSONArray("user_paydate");

                            // total sums only PAID rows, tot_am sums every row, and num is the
                            // 1-based row label.
                            int total = 0, tot_am = 0, num = 1;

                            for (int j = 0; j < jsonArray.length(); j++) {

                                JSONObject json_data = jsonArray.getJSONObject(j);
                                String pay_amount = json_data.getString("pay_amount");
                                String date = json_data.getString("pay_month");
                                String pay_state = json_data.getString("pay_state");
                                // pay_amount must be a whole-number string; Integer.parseInt
                                // throws NumberFormatException otherwise, which the JSONException
                                // handler does not catch.
                                paid_am = Integer.parseInt(pay_amount);
                                tot_am += paid_am;

                                if(pay_state.equals("PAID")){
                                    total += paid_am;
                                }

                                // Locale.US formatting adds comma grouping, so 25000 is shown as
                                // 25,000.
                                NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
                                String output = format.format(paid_am);
                                mPayPlanDetailsList
                                        .add(new PayPlan_Details_Item(String.valueOf(num), output, date, pay_state, ""));
                                // A new adapter is built and attached on each pass, so after the
                                // loop the RecyclerView shows the full list through the last one;
                                // with an empty array no adapter is set and feed cannot be used.
                                mPayPlanDetailsAdapter = new PayPlanDetailsAdapter(getApplicationContext(),
                                        mPayPlanDetailsList);
                                mRecyclerView.setAdapter(mPayPlanDetailsAdapter);
                                mPayPlanDetailsAdapter.setOnItemClickListener(Activity_PayPlan_Details.this);
                                num++;

                            }

                            // Example: rows of 1500 PAID and 2000 UNPAID give tot_am 3500 and
                            // total 1500, so the labels read Paid : 1,500 and Bal : 2,000.
                            int total_bal = tot_am - total;
                            paid_am = 0;

                            NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
                            txtTotal.setText("Paid : "+format.format(total));
                            txtBalance.setText("Bal : "+format.format(total_bal));


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        // NoConnectionError is a subclass of NetworkError, so it must be tested
                        // before the NetworkError branch to get the No Network message; error
                        // types not listed only dismiss the dialog.
                        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "No Network!", Toast.LENGTH_SHORT).show();
                        } else if (volleyError instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                        } else if (volleyError instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                        } else if (volleyError instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                        } else if (volleyError instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("email", intent.getStringExtra("email"));
                params.put("password", intent.getStringExtra("password"));
                params.put("unit_id", intent.getStringExtra("unit_id"));
                params.put("plan_id", intent.getStringExtra("planid"));

                return params;
            }
        };

        // Arguments are the initial timeout in milliseconds, the number of retries (one), and the
        // default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Requires datta to hold a JSON array and mPayPlanDetailsAdapter to be set already, since it
     * notifies the adapter before and after refilling the list.
     */
    private void feed() {

        try {
            JSONArray jsonArray = new JSONArray(datta);
            // The list is cleared and the adapter told at once, so the view never points at rows
            // that are gone.
            mPayPlanDetailsList.clear();
            mPayPlanDetailsAdapter.notifyDataSetChanged();

            int num = 1;

            for (int j = 0; j < jsonArray.length(); j++) {

                JSONObject json_data = jsonArray.getJSONObject(j);
                // Keeps only rows for the plan this screen was opened with; numbering counts kept
                // rows only, so it stays continuous.
                if (json_data.getString("plan_id").equals(getIntent().getStringExtra("planid"))) {
                    String pay_amount = json_data.getString("pay_amount");
                    String date = json_data.getString("pay_month");
                    String pay_state = json_data.getString("pay_state");

                    paid_am = Integer.parseInt(pay_amount);

                    NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
                    String output = format.format(paid_am);
                    ListTwo.add(
                            new PayPlan_Details_Item(String.valueOf(num), output, date, pay_state, ""));

                    num++;

                }

            }

            // Rows are added in one step and a single refresh follows, rather than notifying once
            // per row.
            mPayPlanDetailsList.addAll(ListTwo);
            mPayPlanDetailsAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void backClickedPayPlan(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // no reply reaches a closed screen, and the queue's threads end with it
        queue.cancelAll(request -> true);
        queue.stop();
    }
}
