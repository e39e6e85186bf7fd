/*
 * Displays the activity_signature layout with no further setup, listeners or intent handling.
 */
package com.valdatra.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valdatra.R;

public class SignatureActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
    }
}
