/*
 * Lets the user turn Google Analytics on or off for one survey form, send the change to a server
 * and mirror it in the form's locally stored JSON. onCreate takes the form id from the launching
 * Intent, loads that form's stored entry from shared preferences and sets the switch from its
 * "ga_status". Tapping the switch row either requests status 0 directly or opens a dialog that
 * collects a code and requests status 1. Both paths set ga_code and ga_status first, because
 * update_google_analytics_status reads those fields when it builds the POST body and again in its
 * response handlers.
 */
package com.valdatra.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;
import com.valdatra.utilities.Utility;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyIntegrationsActivity extends AppCompatActivity {
    RelativeLayout google_analytics_switch_layout;
    Switch google_analytics_switch;
    Dialog dialog;
    RequestQueue requestQueue;
    String survey_form_name;
    String survey_form_id;
    String survey_form_unique_key;
    /**
     * Parsed entry for this form. It stays null when nothing is stored or parsing fails, and then
     * a successful update is not written back locally.
     */
    JSONObject jsonData;
    /**
     * 1 means tracking on and 0 means off. It is null until it is read from storage or set by a
     * tap.
     */
    Integer ga_status;
    String ga_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_integrations);
        Intent intent = getIntent();
        // This id is the key of the form's entry inside the stored "survey_forms" JSON and is also
        // sent as "id" in the update body.
        survey_form_id = intent.getStringExtra("survey_form_id");
        survey_form_name = intent.getStringExtra("survey_form_name");
        survey_form_unique_key = intent.getStringExtra("survey_form_unique_key");
        google_analytics_switch = findViewById(R.id.google_analytics_switch);
        google_analytics_switch_layout = findViewById(R.id.google_analytics_switch_layout);
        google_analytics_switch_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A checked switch means tracking is on, so the tap asks to turn it off; the
                // current ga_code is kept and sent unchanged.
                if (google_analytics_switch.isChecked()) {
                    ga_status = 0;
                    update_google_analytics_status();
                } else {
                    dialog_to_take_ga_code();
                }
            }
        });
        String survey_forms_json = StoredSharedpreferences.getInstance(this).getString("survey_forms");
        // An empty string or an empty JSON object both mean no forms are stored, so jsonData stays
        // null and only the toast is shown.
        if (!survey_forms_json.equals("{}") && !survey_forms_json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(survey_forms_json);
                // Each form's value is itself JSON text, so it is parsed a second time to get an
                // object.
                jsonData = new JSONObject(jsonObject.getString(survey_form_id));
                JSONObject surveyform = jsonData.getJSONObject("surveyform");
                // Both values are read from "surveyform" when it has them, and the switch shows the
                // stored state. Any parse failure is swallowed and leaves ga_code and ga_status
                // unchanged.
                if (surveyform.has("ga_status")) {
                    ga_code = surveyform.getString("ga_code");
                    ga_status = surveyform.getInt("ga_status");
                    google_analytics_switch.setChecked(ga_status == 1);
                }
            } catch (Exception e) {

            }
        } else {
            Toast.makeText(this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }
    }

    private void dialog_to_take_ga_code() {
        // A new dialog is built on every tap and replaces the previous one in the field.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_ga_code);
        TextView google_analytics_code = dialog.findViewById(R.id.kiosk_pin_input);
        TextView submit = dialog.findViewById(R.id.submit);
        TextView cancel = dialog.findViewById(R.id.cancel);
        dialog.setCancelable(true);
        dialog.show();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty input is rejected; whitespace-only text is accepted as a
                // code.
                if (google_analytics_code.getText().toString().equals("")) {
                    Toast.makeText(SurveyIntegrationsActivity.this, "Google Analytics Code cannot be empty", Toast.LENGTH_LONG).show();
                } else {
                    // The dialog closes before the connectivity check, so when offline nothing is
                    // sent, the switch keeps its state and no message appears.
                    dialog.dismiss();
                    if (Utility.isOnline(SurveyIntegrationsActivity.this)) {
                        ga_code = google_analytics_code.getText().toString();
                        ga_status = 1;
                        update_google_analytics_status();
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    void update_google_analytics_status() {
        // Not cancelable, so it stays up until one of the two listeners dismisses it.
        AlertDialog progress = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Updating...")
                .setCancelable(false)
                .build();
        progress.show();
        // Up to KITKAT_WATCH the TLS 1.2 branch further down makes the queue, with its own stack.
        if (requestQueue == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Example body: {"userid":"7","id":"12","ga_code":"X","ga_status":1}. If ga_code is still
        // null, org.json drops the "ga_code" key instead of storing null.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
            jsonBody.put("id", survey_form_id);
            jsonBody.put("ga_code", ga_code);
            jsonBody.put("ga_status", ga_status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = jsonBody.toString();
        StringRequest gaStatusRequest = new StringRequest(Request.Method.POST, Constant.update_ga_code_status, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply body that is not JSON, or lacks a boolean "status", throws and ends in
                // the catch below.
                if (progress != null) progress.dismiss();
                JSONObject result_obj = null;
                try {
                    result_obj = new JSONObject(response);
                    if (result_obj.getBoolean("status")) {
                        Toast.makeText(SurveyIntegrationsActivity.this, "Success", Toast.LENGTH_LONG).show();
                        // A stored form keeps the new state, which this screen shows when it opens again.
                        if (jsonData != null) {
                            // The entry is updated in place, then the whole "survey_forms" value
                            // is read again and this form's entry is replaced with the
                            // re-serialized text, matching the string-per-form format that
                            // onCreate parses.
                            jsonData.getJSONObject("surveyform").put("ga_code", ga_code).put("ga_status", ga_status);
                            StoredSharedpreferences prefs = StoredSharedpreferences.getInstance(SurveyIntegrationsActivity.this);
                            prefs.putString("survey_forms", new JSONObject(prefs.getString("survey_forms")).put(survey_form_id, jsonData.toString()).toString());
                        }
                        // On success the switch shows the state that was requested.
                        if (ga_status == 1) {
                            google_analytics_switch.setChecked(true);
                        } else {
                            google_analytics_switch.setChecked(false);
                        }
                    } else {
                        // On a rejected update the switch shows the opposite of the requested
                        // state, which is the state before the tap. For example, a refused request
                        // for 1 leaves it unchecked.
                        if (ga_status == 1) {
                            google_analytics_switch.setChecked(false);
                        } else {
                            google_analytics_switch.setChecked(true);
                        }
                        Toast.makeText(SurveyIntegrationsActivity.this, result_obj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception here resets the switch in the same way as a rejection, but
                    // without showing the server message.
                    if (ga_status == 1) {
                        google_analytics_switch.setChecked(false);
                    } else {
                        google_analytics_switch.setChecked(true);
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors also put the switch back to the opposite of the
                // requested state.
                if (ga_status == 1) {
                    google_analytics_switch.setChecked(false);
                } else {
                    google_analytics_switch.setChecked(true);
                }
                Toast.makeText(SurveyIntegrationsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                if (progress != null) progress.dismiss();
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds Basic authentication from the stored credentials. NO_WRAP keeps the Base64
                // output on one line, so the header holds no line breaks.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Basic "
                        + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP));
                return params;
            }
        };
        // Older devices need an explicit TLS 1.2 socket factory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            HurlStack hurlStack = null;
            try {
                hurlStack = new HurlStack(null, new TLSSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                hurlStack = new HurlStack();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                hurlStack = new HurlStack();
            }
            // The queue is created once and reused by later taps.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            }
        } else {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
        }
        // Allows a 20-second timeout and one retry. With the default backoff multiplier of 1 the
        // retry's timeout grows to 20000 + 20000 × 1 = 40000 ms, so there are at most two
        // attempts.
        gaStatusRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The call returns at once, and Volley delivers the listener callbacks on the main thread.
        requestQueue.add(gaStatusRequest);
    }
}
