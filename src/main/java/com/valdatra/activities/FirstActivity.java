/*
 * Posts an email and password, with a fixed service value, to one of two sign-in endpoints chosen
 * by the tapped button. Both buttons share signIn, which builds the JSON body, and its success
 * callback stores the reply's fields in preferences, a different set per endpoint. It then starts
 * the next screen and finishes this one.
 */
package com.valdatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valdatra.R;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-out screen. An account signs in through Constant.loginUrl and goes to the dashboard;
 * a surveyor signs in through Constant.surveyor_login and goes on through Splash's surveyor
 * routing.
 */
public class FirstActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and read by signIn, so signIn relies on onCreate having run.
     */
    EditText email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);

        // The url passed here is also what the success callback compares to decide which reply
        // fields to store.
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(Constant.loginUrl);
            }
        });
        findViewById(R.id.surveyor_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(Constant.surveyor_login);
            }
        });
    }

    /** Sends email, password and service "survey"; an empty field only shows a message. */
    void signIn(final String url) {
        String mail = email.getText().toString().trim();
        String pass = password.getText().toString();
        if (mail.equals("") || pass.equals("")) {
            Toast.makeText(this, "Please enter your email and password.", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("email", mail);
            body.put("password", pass);
            body.put("service", "survey");
        } catch (JSONException e) {
            // A failed put is only printed and the request still goes out.
            e.printStackTrace();
        }
        SurveyFormLoader.post(this, url, body, new SurveyFormLoader.Success() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                StoredSharedpreferences prefs = StoredSharedpreferences.getInstance(FirstActivity.this);
                // The runners send a response at once only with auto_upload on; each sign-in turns it on.
                prefs.putBoolean("auto_upload", true);
                // Any url other than the surveyor one is handled as an account sign-in.
                if (url.equals(Constant.surveyor_login)) {
                    // A missing key throws JSONException out of onSuccess after the earlier values
                    // are already stored and before any screen starts.
                    prefs.putString("surveyor_account_id", response.getString("surveyor_account_id"));
                    prefs.putString("is_new_surveyor", response.getString("is_new_surveyor"));
                    prefs.putString("surveyor_userid", response.getString("owner_userid"));
                    startActivity(new Intent(FirstActivity.this, Splash.class));
                } else {
                    prefs.putString("user_id", response.getString("user_id"));
                    prefs.putString("email", response.getString("email"));
                    prefs.putString("first_name", response.getString("first_name"));
                    prefs.putString("demo_userid", response.getString("demo_userid"));
                    startActivity(new Intent(FirstActivity.this, Dashboard_New.class));
                }
                // Runs after either branch, so this screen leaves the back stack once the next one
                // is started.
                finish();
            }
        });
    }
}
