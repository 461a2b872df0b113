/*
 * Shows the details of one payment: the project name comes from the launching intent, and amount,
 * date, mode and reference are fetched by one POST to get_payment_details.php carrying the payment
 * id and the table_name the caller chose. Each value is written with its label prefix, the amount
 * grouped with US separators, while a progress dialog covers the request; the queue is created in
 * onCreate and shut down in onDestroy.
 */
package com.qualator.demoalpha;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

public class Activity_PayMent_Details extends AppCompatActivity {

    TextView txtProject, txtAmount, txtDate, txtMode, txtRef;
    RequestQueue queue;
    Intent intent;
    String dbUrl = CentralizedCompanyUrls.getResponseData() + "alternate/get_payment_details.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_payment_details);

        txtProject = findViewById(R.id.textPaymentDetailsProject);
        txtAmount = findViewById(R.id.textPaymentDetailsAmount);
        txtDate = findViewById(R.id.textPaymentDetailsDate);
        txtMode = findViewById(R.id.textPaymentDetailsMode);
        txtRef = findViewById(R.id.textPaymentDetailsRef);

        // Read before setPaymentDetails runs because getParams takes pay_id and table_name from
        // this field when the body is built.
        intent = getIntent();
        txtProject.setText(intent.getStringExtra("project"));
        queue = Volley.newRequestQueue(this);
        setPaymentDetails();
    }

    private void setPaymentDetails() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Payment");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, dbUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    // The reply must hold a payment object with paid_amount, paid_date, pay_mode
                    // and pay_ref; a missing key throws at that line and the views after it keep
                    // their old text.
                    JSONObject payment = new JSONObject(response).getJSONObject("payment");
                    // Locale.US fixes comma grouping whatever the device's own locale is.
                    NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
                    // paid_amount must be a whole number within int range: "250000" parses to
                    // 250000 and prints as "Amount: SH250,000".
                    txtAmount.setText("Amount: SH" + format.format(Integer.parseInt(payment.getString("paid_amount"))));
                    txtDate.setText("Date: " + payment.getString("paid_date"));
                    txtMode.setText("Mode: " + payment.getString("pay_mode"));
                    txtRef.setText("Ref: " + payment.getString("pay_ref"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                VolleyErrorToast.show(getApplicationContext(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The intent's id extra is sent under the name pay_id.
                params.put("pay_id", intent.getStringExtra("id"));
                params.put("table_name", intent.getStringExtra("table_name"));
                return params;
            }
        };
        // A timeout of 0 reaches the connection as no limit; one retry is allowed and the backoff
        // multiplier of 1 keeps the timeout at 0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // no reply reaches a closed screen, and the queue's threads end with it
        queue.cancelAll(request -> true);
        queue.stop();
    }
}
