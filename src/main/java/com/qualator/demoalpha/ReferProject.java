/*
 * Screen for referring a person to a project. onCreate loads the project names and the name-to-id
 * map from the Listings activity, fills a spinner with the names and wires the back and send
 * buttons. sendReferral checks that every field is filled and the e-mail matches Android's address
 * pattern. It then POSTs the referral and shows a progress dialog until Volley replies. The screen
 * shows the server's message and closes only when the reply reports success. The request queue
 * lives as long as the activity and is cancelled and stopped in onDestroy.
 */
package com.qualator.demoalpha;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

public class ReferProject extends AppCompatActivity {

    Spinner spinnerReferProject;
    EditText editReferName, editReferPhone, editReferEmail;
    Button btnSendReferral;
    ImageView backRefer;
    ArrayList<String> project_names;
    Map<String, String> projectHashmap;
    RequestQueue queue;
    ProgressDialog progressDialog;
    String referUrl = CentralizedCompanyUrls.getResponseData() + "refer_project.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultNightMode applies app-wide, so this forces light mode for every screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_refer_project);

        // One queue per activity instance, paired with the cancel and stop in onDestroy.
        queue = Volley.newRequestQueue(this);
        // A single progress dialog is built once and shown or dismissed for each send.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending Referral...");

        spinnerReferProject = findViewById(R.id.spinnerReferProject);
        editReferName = findViewById(R.id.editReferName);
        editReferPhone = findViewById(R.id.editReferPhone);
        editReferEmail = findViewById(R.id.editReferEmail);
        btnSendReferral = findViewById(R.id.btnSendReferral);
        backRefer = findViewById(R.id.backRefer);

        // Listings.getInstanceActivity() must already hold a Listings instance; the spinner names
        // and the id map come from that screen.
        project_names = Listings.getInstanceActivity().getProject_names();
        projectHashmap = Listings.getInstanceActivity().getProject_Hashmap();

        ArrayAdapter<String> projectsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, project_names);
        projectsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Spinner rows follow the order of project_names; the map later turns the chosen name back
        // into its id.
        spinnerReferProject.setAdapter(projectsAdapter);

        backRefer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnSendReferral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReferral();
            }
        });
    }

    private void sendReferral() {
        // getSelectedItem returns null when the spinner has no projects, which the check below
        // treats as a missing field.
        final String project_name = (String) spinnerReferProject.getSelectedItem();
        final String client_name = editReferName.getText().toString().trim();
        final String client_phone = editReferPhone.getText().toString().trim();
        final String client_email = editReferEmail.getText().toString().trim();

        // Fields are trimmed first, so input made only of spaces counts as empty.
        if (project_name == null || client_name.isEmpty() || client_phone.isEmpty() || client_email.isEmpty()) {
            Toast.makeText(this, "Fill in all the fields", Toast.LENGTH_SHORT).show();
            return;
        }
        // The check runs only after every field is filled. A bad address marks the field with an
        // error instead of showing a toast.
        if (!Patterns.EMAIL_ADDRESS.matcher(client_email).matches()) {
            editReferEmail.setError("Invalid e-mail");
            return;
        }

        // Shown only after validation passes; the response and error listeners below both dismiss
        // it.
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, referUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's message is shown for both outcomes, but only success closes the
                    // screen; on failure the user can edit and send again.
                    Toast.makeText(ReferProject.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getBoolean("success")) {
                        finish();
                    }
                } catch (JSONException e) {
                    // The progress dialog is already gone here, so a reply that cannot be parsed
                    // leaves the form open with no message shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ReferProject.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The id comes from the name-to-id map; a name with no entry sends a null id.
                params.put("project_id", projectHashmap.get(project_name));
                params.put("project_name", project_name);
                params.put("client_name", client_name);
                params.put("client_phone", client_phone);
                params.put("client_email", client_email);
                return params;
            }
        };

        // Initial timeout 0 ms, one retry, backoff multiplier 1, so the retry uses the same
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // no reply reaches a closed screen, and the queue's threads end with it
        queue.cancelAll(request -> true);
        queue.stop();
    }
}
