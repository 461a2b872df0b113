/*
 * Opens Listings with a slide-in-from-right transition and finishes itself at once, so Back from
 * Listings does not return here.
 */
package com.qualator.demoalpha;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class StartupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listings reads nothing from its intent
        startActivity(new Intent(this, Listings.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
