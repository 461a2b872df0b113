/*
 * Requests a mobile-money payment for a unit. A tap on the pay button posts the typed phone number
 * and amount, with the unit, project and client ids and the credentials from the intent extras, to
 * mpesa_request.php. A status of "1" shows "Waiting Confirmation" and starts
 * MpesaBackgroundService as a foreground service with the returned request_code; any other status
 * toasts the reply's message. A static reference to the latest created instance lets code
 * elsewhere call successDialogMessage, which marks the payment received, opens MpesaSuccess and
 * closes this screen.
 */
package com.qualator.demoalpha;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

public class Lipa_Na_Mpesa extends AppCompatActivity {

    /**
     * Holds the most recently created screen; getInstance returns null until onCreate has run
     * once.
     */
    private static Lipa_Na_Mpesa instance;
    EditText editPhone, editAmount;
    Button btnPay;
    TextView txtMpesaUnit, txtMpesaStatus;
    RequestQueue queue;
    Bundle extras;
    String mpesaUrl = CentralizedCompanyUrls.getResponseData() + "alternate/mpesa_request.php";

    public static Lipa_Na_Mpesa getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_lipa_na_mpesa);
        instance = this;

        // Must not be null and must hold project_name, unit_name, unit_id, project_id, client_id,
        // email and password, which are read here and in getParams.
        extras = getIntent().getExtras();
        queue = Volley.newRequestQueue(this);
        editPhone = findViewById(R.id.editMpesaPhone);
        editAmount = findViewById(R.id.editMpesaAmount);
        btnPay = findViewById(R.id.btnMpesaPay);
        txtMpesaUnit = findViewById(R.id.txtMpesaUnit);
        txtMpesaStatus = findViewById(R.id.txtMpesaStatus);

        txtMpesaUnit.setText(extras.getString("project_name") + "   Unit: " + extras.getString("unit_name"));
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap queues its own request.
                requestPayment();
            }
        });
    }

    private void requestPayment() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending request");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mpesaUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    // Only the string "1" counts as accepted; a missing status key throws and
                    // shows the parse error toast.
                    if (object.getString("status").equals("1")) {
                        txtMpesaStatus.setText("Waiting Confirmation");
                        Intent service = new Intent(Lipa_Na_Mpesa.this, MpesaBackgroundService.class);
                        service.putExtra("requestCode", object.getString("request_code"));
                        // On API 26 and later this uses startForegroundService, so the service
                        // must call startForeground soon after starting; earlier levels get a
                        // plain startService.
                        ContextCompat.startForegroundService(Lipa_Na_Mpesa.this, service);
                    } else {
                        Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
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
                // Phone and amount are read when Volley builds the body, not when the button was
                // tapped, and are sent as typed.
                params.put("phone", editPhone.getText().toString());
                params.put("amount", editAmount.getText().toString());
                params.put("unit_id", extras.getString("unit_id"));
                params.put("project_id", extras.getString("project_id"));
                params.put("client_id", extras.getString("client_id"));
                params.put("email", extras.getString("email"));
                params.put("password", extras.getString("password"));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequest);
    }

    /**
     * finish after startActivity removes this screen from the back stack, so Back on MpesaSuccess
     * does not return here.
     */
    public void successDialogMessage() {
        txtMpesaStatus.setText("Payment received");
        startActivity(new Intent(this, MpesaSuccess.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // no reply reaches a closed screen, and the queue's threads end with it
        queue.cancelAll(request -> true);
        queue.stop();
    }
}
