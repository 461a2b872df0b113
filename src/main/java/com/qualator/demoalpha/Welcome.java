/*
 * Landing screen with two tappable views: one opens MainActivity and the other opens
 * Listings_Welcome, each with a right-to-left slide. Night mode is forced off before the layout is
 * set.
 */
package com.qualator.demoalpha;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class Welcome extends AppCompatActivity {

    TextView imgSettings;
    RelativeLayout checkoutListings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_welcome);
        imgSettings = findViewById(R.id.imgSettings);
        checkoutListings = findViewById(R.id.checkoutListings);

        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), MainActivity.class);
                startActivity(intent);
                // The slide pair replaces the default transition and has to follow startActivity
                // to apply to that launch.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        checkoutListings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), Listings_Welcome.class);
                startActivity(intent);
                // Same slide pair as the settings tap, so both destinations enter from the same
                // side.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
}
