/*
 * Shows the fields of one unit taken from a JSON object string passed in the Intent's details
 * extra, writing each key's value into its own TextView.
 */
package com.qualator.demoalpha;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Units_Details extends AppCompatActivity {

    TextView hs_id, client_id, hs_code, hs_name, hs_block, hs_view, hs_state, hs_phase, hs_value,
            hs_type, agent_id, date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces the light theme as the app-wide default before the layout is inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity__units__details);


        hs_id = (TextView) findViewById(R.id.texths_id);
        client_id = (TextView) findViewById(R.id.textclient_id);
        hs_code = (TextView) findViewById(R.id.texths_code);
        hs_name = (TextView) findViewById(R.id.texths_name);
        hs_block = (TextView) findViewById(R.id.texths_block);
        hs_view = (TextView) findViewById(R.id.texths_view);
        hs_state = (TextView) findViewById(R.id.texths_state);
        hs_phase = (TextView) findViewById(R.id.texths_phase);
        hs_value = (TextView) findViewById(R.id.texths_value);
        hs_type = (TextView) findViewById(R.id.texths_type);
        agent_id = (TextView) findViewById(R.id.textagent_id);
        date = (TextView) findViewById(R.id.textdate);


        Intent intent = getIntent();
        // Expected to be a JSON object string holding every key read below.
        String details = intent.getStringExtra("details");

        // getString throws JSONException when a key is missing, so fields before that key keep
        // their new text, the rest keep their layout defaults, and a Parse Error toast is shown.
        try {
            JSONObject jsonObject = new JSONObject(details);
            hs_id.setText(jsonObject.getString("hs_id"));
            client_id.setText(jsonObject.getString("client_id"));
            hs_code.setText(jsonObject.getString("hs_code"));
            hs_name.setText(jsonObject.getString("hs_name"));
            hs_block.setText(jsonObject.getString("hs_block"));
            hs_view.setText(jsonObject.getString("hs_view"));
            hs_state.setText(jsonObject.getString("hs_state"));
            hs_phase.setText(jsonObject.getString("hs_phase"));
            hs_value.setText(jsonObject.getString("hs_value"));
            hs_type.setText(jsonObject.getString("hs_type"));
            agent_id.setText(jsonObject.getString("agent_id"));
            date.setText(jsonObject.getString("date"));
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Parse Error!", Toast.LENGTH_SHORT).show();
        }
    }
}
