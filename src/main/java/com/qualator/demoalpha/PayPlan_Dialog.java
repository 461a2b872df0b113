/*
 * Shows a project's price plan for one pay mode. onCreateView sets up an empty list and calls
 * getPricePlan, which POSTs the project id and pay mode and fills the list from the reply's "plan"
 * array. The title first reads "Loading ... plan", then shows the listing title and pay mode, or
 * the server's message on failure. The queue made in getPricePlan is cancelled and stopped when
 * the view is destroyed.
 */
package com.qualator.demoalpha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

public class PayPlan_Dialog extends DialogFragment {

    TextView txtPayPlanTitle;
    ListView listPayPlan;
    /**
     * Backing list for planAdapter; rows are added to it in place and the adapter is then
     * notified.
     */
    ArrayList<String> planRows;
    ArrayAdapter<String> planAdapter;
    RequestQueue queue;
    /**
     * Built when the fragment object is created, from the base URL CentralizedCompanyUrls returns
     * at that moment.
     */
    String planUrl = CentralizedCompanyUrls.getResponseData() + "get_price_plan.php";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_payplan, container, false);
        txtPayPlanTitle = view.findViewById(R.id.txtPayPlanTitle);
        listPayPlan = view.findViewById(R.id.listPayPlan);

        planRows = new ArrayList<>();
        planAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, planRows);
        listPayPlan.setAdapter(planAdapter);

        // The arguments must contain "pay_mode" and "project_id"; getParams reads both again when
        // the request is sent.
        txtPayPlanTitle.setText("Loading " + getArguments().getString("pay_mode") + " plan...");
        getPricePlan();
        return view;
    }

    private void getPricePlan() {
        StringRequest request = new StringRequest(Request.Method.POST, planUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // With success false the list stays empty and the title is replaced by the
                    // server's message.
                    if (!jsonObject.getBoolean("success")) {
                        txtPayPlanTitle.setText(jsonObject.getString("message"));
                        return;
                    }
                    txtPayPlanTitle.setText(jsonObject.getString("li_title") + " : " + jsonObject.getString("pay_mode") + " plan");

                    // US-locale grouping puts commas every three digits, whatever the device
                    // locale: an amount of "1500000" becomes "1,500,000".
                    NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                    JSONArray plan = jsonObject.getJSONArray("plan");
                    for (int i = 0; i < plan.length(); i++) {
                        JSONObject row = plan.getJSONObject(i);
                        // Each row reads "item : amount"; an item "A" with amount "250000" shows
                        // as "A : 250,000". The amount string must be a whole number for
                        // Long.parseLong.
                        planRows.add(row.getString("item") + " : " + nf.format(Long.parseLong(row.getString("amount"))));
                    }
                    // Rows were added to the list the adapter already holds, so this refresh is
                    // what makes them appear.
                    planAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A reply can arrive after the fragment has lost its context; in that case no
                // toast is shown.
                if (getContext() != null) {
                    Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("project_id", getArguments().getString("project_id"));
                params.put("pay_mode", getArguments().getString("pay_mode"));
                return params;
            }
        };

        // Initial timeout 0 ms, one retry, backoff multiplier 1, so the retry uses the same
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // onCreateView calls getPricePlan once per view, so onDestroyView stops the queue created
        // here.
        queue = Volley.newRequestQueue(getContext());
        queue.add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // no reply reaches a view that is gone, and the queue's threads end with it
        queue.cancelAll(request -> true);
        queue.stop();
    }
}
