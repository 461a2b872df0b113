/*
 * Lists a client's payment plans for one unit and opens the details of a tapped plan.
 * onViewCreated wires an empty list to PayPlanDetailsAdapter and sends one POST with the e-mail,
 * password, unit and project ids from the fragment arguments; the reply's payplan.user_payplan
 * array becomes numbered rows in that same list, and the adapter is then notified. onItemClick
 * reads the row at the tapped position and starts Activity_PayPlan_Details with the credentials,
 * unit id and plan id. The request queue is created with the view and cancelled and stopped in
 * onDestroyView.
 */
package com.qualator.demoalpha;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class FragmentPayPlan extends Fragment implements PayPlanDetailsAdapter.OnItemClickListener {
    View view;
    Bundle extras;
    private RecyclerView mRecyclerView;
    private PayPlanDetailsAdapter mPayPlanAdapter;
    private ArrayList<PayPlan_Details_Item> mPayPlanList;
    RequestQueue queue;
    String dbUrl = CentralizedCompanyUrls.getResponseData() + "alternate/get_payplans.php";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pay_plan, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must carry email, password, unit_id and project_id; getParams and
        // onItemClick read them from this field.
        extras = getArguments();

        mRecyclerView = view.findViewById(R.id.recyclerviewpayplan);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets this same list instance, so the reply handler only has to change it and
        // call notifyDataSetChanged.
        mPayPlanList = new ArrayList<>();
        mPayPlanAdapter = new PayPlanDetailsAdapter(getContext(), mPayPlanList);
        mPayPlanAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mPayPlanAdapter);

        queue = Volley.newRequestQueue(getContext());
        setPayPlans();
    }

    private void setPayPlans() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, dbUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared first so a repeated reply replaces the rows instead of appending; the
                // adapter is notified only after the whole array is read.
                mPayPlanList.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONObject("payplan").getJSONArray("user_payplan");
                    NumberFormat defaultFormat = NumberFormat.getNumberInstance(Locale.US);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject plan = array.getJSONObject(i);
                        // a_topay must be a whole number within int range, e.g. "150000" becomes
                        // "150,000" with US grouping.
                        String amount = defaultFormat.format(Integer.parseInt(plan.getString("a_topay")));
                        // Rows are numbered from 1 by their index; pay_date must have at least ten
                        // characters and only the first ten are shown, such as the yyyy-MM-dd part
                        // of a longer timestamp; total_months "12" shows as "12 months".
                        mPayPlanList.add(new PayPlan_Details_Item(String.valueOf(i + 1), amount,
                                plan.getString("pay_date").substring(0, 10), plan.getString("total_months") + " months",
                                plan.getString("plan_id")));
                    }
                    mPayPlanAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorToast.show(getContext(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("email", extras.getString("email"));
                map.put("password", extras.getString("password"));
                map.put("unit_id", extras.getString("unit_id"));
                map.put("project_id", extras.getString("project_id"));
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequest);
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes mPayPlanList directly, which matches the rows because the adapter
        // draws that same list.
        PayPlan_Details_Item clickedItem = mPayPlanList.get(position);

        Intent intent = new Intent(getContext(), Activity_PayPlan_Details.class);
        intent.putExtra("email", extras.getString("email"));
        intent.putExtra("password", extras.getString("password"));
        intent.putExtra("unit_id", extras.getString("unit_id"));
        // The plan id goes under the key planid.
        intent.putExtra("planid", clickedItem.getPlan_id());
        startActivity(intent);
        // The fade replaces the default transition into the launched screen.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // no reply reaches a view that is gone, and the queue's threads end with it
        queue.cancelAll(request -> true);
        queue.stop();
    }
}
