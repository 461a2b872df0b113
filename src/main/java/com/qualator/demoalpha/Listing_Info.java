/*
 * Shows a listing's name and type from the launching intent and hosts Fragment_Sales in
 * listingInfoContainer, passing it the listing, agent and access level taken from the same intent.
 * The back arrow behaves like the system Back button, with a slide to the right.
 */
package com.qualator.demoalpha;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class Listing_Info extends AppCompatActivity implements Fragment_Sales.Fragment_Sales_Listener {

    TextView txtListingInfoName, txtListingInfoType;
    ImageView backListingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_listing_info);

        Intent intent = getIntent();
        String listing_name = intent.getStringExtra("listing_name");

        txtListingInfoName = findViewById(R.id.txtListingInfoName);
        txtListingInfoType = findViewById(R.id.txtListingInfoType);
        backListingInfo = findViewById(R.id.backListingInfo);
        txtListingInfoName.setText(listing_name);
        txtListingInfoType.setText(intent.getStringExtra("listing_type"));

        backListingInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                // Called after onBackPressed so the exit slides the screen out to the right.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // Only on first creation: after recreation the fragment manager restores Fragment_Sales
        // with its saved arguments, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // The intent uses listingID, agentID and accessLevel; the fragment reads listing_id,
            // agent_id and access_level.
            args.putString("listing_id", intent.getStringExtra("listingID"));
            args.putString("agent_id", intent.getStringExtra("agentID"));
            args.putString("access_level", intent.getStringExtra("accessLevel"));
            // The listing name goes in twice, as project_name here and as hs_type below.
            args.putString("project_name", listing_name);
            // Fragment_Sales hands hs_type on to StartBooking as its listing_name
            args.putString("hs_type", listing_name);

            Fragment_Sales fragment_sales = new Fragment_Sales();
            fragment_sales.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.listingInfoContainer, fragment_sales).commit();
        }
    }

    @Override
    public void onInputBSent(CharSequence input) {
        // Fragment_Sales reloads its own units after a sale; nothing else here depends on it
    }
}
