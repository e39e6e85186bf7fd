package com.valdatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valdatra.R;
import com.valdatra.utilities.StoredSharedpreferences;

/**
 * Welcome screen of the first launch. Its button marks onboarding as done and goes on through
 * Splash, so the delayed routing and default_run happen as on any later launch.
 */
public class OnboardingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        findViewById(R.id.get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoredSharedpreferences.getInstance(OnboardingActivity.this).putBoolean("onboarding_complete", true);
                startActivity(new Intent(OnboardingActivity.this, Splash.class));
                finish();
            }
        });
    }
}
