/*
 * Shows the units screen with night mode forced off, and goes back to the previous screen with a
 * slide-in-from-left animation when the back image is tapped.
 */
package com.qualator.demoalpha;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class Units extends AppCompatActivity implements View.OnClickListener {
    ImageView backUnits;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default night mode applies app-wide, so every screen opened after this one also
        // stays in light mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_units);
        backUnits = (ImageView) findViewById(R.id.backUnits);
        backUnits.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.backUnits) {
            onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }



    }
}
