/*
 * Sets the password of a new surveyor whose account id is already stored in shared preferences. An
 * empty entry gets a toast; otherwise the account id and password are posted to
 * Constant.update_surveyor. On success the surveyor is marked as no longer new and the form list
 * opens in place of this screen.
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
 * A new surveyor's first screen: the password set here goes to Constant.update_surveyor, then the
 * surveyor is no longer new and the surveyor's forms open.
 */
public class SurveyorCredentials extends AppCompatActivity {

    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveyor_credentials);

        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });
    }

    void savePassword() {
        // Only a completely empty box is refused; a password of spaces passes and is sent
        // untrimmed.
        if (password.getText().toString().equals("")) {
            Toast.makeText(this, "Please enter a password.", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("surveyor_account_id", StoredSharedpreferences.getInstance(this).getString("surveyor_account_id"));
            body.put("password", password.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SurveyFormLoader.post(this, Constant.update_surveyor, body, new SurveyFormLoader.Success() {
            @Override
            public void onSuccess(JSONObject response) {
                // The flag is stored as the text "0", not as a number or boolean.
                StoredSharedpreferences.getInstance(SurveyorCredentials.this).putString("is_new_surveyor", "0");
                // The server's "msg" is shown when the response has one, and the fixed text
                // otherwise.
                Toast.makeText(SurveyorCredentials.this, response.optString("msg", "Password saved."), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(SurveyorCredentials.this, SurveyorSurveyListNew.class));
                // Finishing keeps this screen off the back stack, so Back from the form list does
                // not return to it.
                finish();
            }
        });
    }
}
