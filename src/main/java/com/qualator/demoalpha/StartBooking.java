/*
 * Books a set of units in one project. Project id, unit ids and unit names arrive as intent
 * extras, and Confirm posts the project id and the comma-joined unit ids to book_units.php. The
 * reply's message, plus any units it lists as not booked, is shown as a toast. The screen closes
 * itself only when the reply says success. The activity owns its Volley queue and cancels and
 * stops it when destroyed.
 */
package com.qualator.demoalpha;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.google.android.material.button.MaterialButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

public class StartBooking extends AppCompatActivity {

    TextView txtBookingProject, txtBookingUnitsNo;
    ListView listBookingUnits;
    MaterialButton btnConfirmBooking;
    ImageView backStartBooking;
    RequestQueue queue;
    ProgressDialog progressDialog;
    /**
     * unit_ids holds the ids joined by commas with no spaces, which is the form getParams sends;
     * for the extra "[12, 15]" it is "12,15".
     */
    String project_id, unit_ids;
    /**
     * Built once when the activity is constructed, from the base address CentralizedCompanyUrls
     * returns.
     */
    String bookUrl = CentralizedCompanyUrls.getResponseData() + "book_units.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the light theme as the default night mode for the whole app, before the layout is
        // inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_start_booking);

        queue = Volley.newRequestQueue(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Booking Units...");

        txtBookingProject = findViewById(R.id.txtBookingProject);
        txtBookingUnitsNo = findViewById(R.id.txtBookingUnitsNo);
        listBookingUnits = findViewById(R.id.listBookingUnits);
        btnConfirmBooking = findViewById(R.id.btnConfirmBooking);
        backStartBooking = findViewById(R.id.backStartBooking);

        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        // Fragment_Sales sends its lists as ArrayList.toString(): "[a, b]"
        unit_ids = String.join(",", fromListString(intent.getStringExtra("unit_ids")));

        txtBookingProject.setText(intent.getStringExtra("listing_name"));
        // units_no is shown exactly as the sender passed it; it is not checked against the number
        // of names listed.
        txtBookingUnitsNo.setText(intent.getStringExtra("units_no") + " unit(s) to book");
        listBookingUnits.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                fromListString(intent.getStringExtra("unit_names"))));

        backStartBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnConfirmBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookUnits();
            }
        });
    }

    /**
     * Undoes ArrayList.toString() by dropping the first and last characters (the brackets) and
     * splitting on comma-space, so "[A1, A4]" gives [A1, A4]. An empty list "[]" gives one empty
     * string. The returned list is fixed-size, backed by the split array.
     */
    private List<String> fromListString(String list) {
        return Arrays.asList(list.substring(1, list.length() - 1).split(", "));
    }

    private void bookUnits() {
        // Shown before the request is queued; both listeners dismiss it, so a reply or an error
        // closes it.
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, bookUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    JSONArray not_booked = jsonObject.getJSONArray("not_booked");
                    if (not_booked.length() > 0) {
                        // JSONArray.join quotes string entries, so the quotes are stripped:
                        // ["A1","A4"] becomes A1, A4.
                        message += "\nNot booked: " + not_booked.join(", ").replace("\"", "");
                    }
                    Toast.makeText(StartBooking.this, message, Toast.LENGTH_LONG).show();
                    // Without success the screen stays open with its list unchanged.
                    if (jsonObject.getBoolean("success")) {
                        finish();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks message or not_booked, lands here
                    // with no toast; a missing success is reached only after the toast has shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(StartBooking.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body, read when Volley builds the request.
                Map<String, String> params = new HashMap<>();
                params.put("project_id", project_id);
                params.put("unit_ids", unit_ids);
                return params;
            }
        };

        // Zero initial timeout, one retry, backoff multiplier 1.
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
