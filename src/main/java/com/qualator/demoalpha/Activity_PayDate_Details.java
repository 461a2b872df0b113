/*
 * Shows one pay-date message for a unit: the header comes straight from the launching intent, and
 * the subject, date and body are fetched by a single POST to get_message.php with the message,
 * unit and project ids taken from the same intent. A progress dialog covers the wait and is
 * dismissed by whichever listener runs, and the request queue lives exactly as long as the screen.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

public class Activity_PayDate_Details extends AppCompatActivity {

    TextView txtProject, txtSubject, txtDate, txtMessage;
    RequestQueue queue;
    Intent intent;

    /**
     * Built when the instance is created, before onCreate runs, so the base URL is whatever
     * CentralizedCompanyUrls returns at that moment.
     */
    String dbUrl = CentralizedCompanyUrls.getResponseData() + "alternate/get_message.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultNightMode is app-wide, so this pins every AppCompat screen to the light theme,
        // not only this one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity__pay_date__details);

        txtProject = findViewById(R.id.textPayDateDetailsProject);
        txtSubject = findViewById(R.id.textPayDateDetailsSubject);
        txtDate = findViewById(R.id.textPayDateDetailsDate);
        txtMessage = findViewById(R.id.textPayDateDetailsMessage);

        queue = Volley.newRequestQueue(this);
        // Kept in a field because getParams reads the ids from it later, when Volley builds the
        // request body.
        intent = getIntent();
        // A missing extra is concatenated as the text null, e.g. project "Alpha" with no unit_name
        // shows "Alpha - null".
        txtProject.setText(intent.getStringExtra("project") + " - " + intent.getStringExtra("unit_name"));
        setMessage();
    }

    private void setMessage() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Message");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, dbUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so the dialog closes even when the reply is
                        // malformed.
                        progressDialog.dismiss();
                        try {
                            // The reply must be an object with a message object holding
                            // fp_subject, fp_date and fp_message; a missing key throws at that
                            // line, so views set before it keep the new text and the rest keep the
                            // old.
                            JSONObject message = new JSONObject(response).getJSONObject("message");
                            txtSubject.setText(message.getString("fp_subject"));
                            txtDate.setText(message.getString("fp_date"));
                            txtMessage.setText(message.getString("fp_message"));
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
                // The intent's id extra is sent under the name message_id.
                params.put("message_id", intent.getStringExtra("id"));
                params.put("unit_id", intent.getStringExtra("unit_id"));
                params.put("project_id", intent.getStringExtra("project_id"));
                return params;
            }
        };
        // Volley hands 0 to the connection as its timeout, which HttpURLConnection reads as no
        // limit; one retry is allowed, with a backoff multiplier of 1.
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
