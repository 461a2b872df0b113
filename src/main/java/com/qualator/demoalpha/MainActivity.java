/*
 * Takes the sign-in details and opens UnitsSelector with them; nothing is checked or sent from
 * this screen.
 */
package com.qualator.demoalpha;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

// the client's sign-in: UnitsSelector posts the e-mail and password to login.php
public class MainActivity extends AppCompatActivity {

    EditText edtEmail, edtPassword;
    Button btnSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_main);
        edtEmail = findViewById(R.id.edtEmail);
        edtPassword = findViewById(R.id.edtPassword);
        btnSignIn = findViewById(R.id.btnSignIn);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UnitsSelector.class);
                // The e-mail is trimmed of surrounding spaces; the password is passed exactly as
                // typed, so its spaces count.
                intent.putExtra("email", edtEmail.getText().toString().trim());
                intent.putExtra("password", edtPassword.getText().toString());
                // This screen is not finished, so Back from UnitsSelector returns to the form with
                // its fields still filled.
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }
}
