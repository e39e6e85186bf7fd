package com.valdatra.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valdatra.R;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import dmax.dialog.SpotsDialog;

/**
 * Changes the name and description of the form being edited ("survey_form_id_new"). The extra
 * "survey_id" carries the user id. Saving returns to the editor, which reloads the form.
 */
public class SurveySettingNameActivity extends AppCompatActivity {

    EditText survey_name, survey_description;
    String userid, surveyform_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_setting_name);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        userid = getIntent().getStringExtra("survey_id");
        surveyform_id = StoredSharedpreferences.getInstance(this).getString("survey_form_id_new");
        survey_name = findViewById(R.id.survey_name_input);
        survey_description = findViewById(R.id.survey_description_input);
        // The editor cached the form as it was loaded; its name and description fill the boxes.
        try {
            JSONObject form = new JSONObject(new JSONObject(StoredSharedpreferences.getInstance(this).getString("survey_forms")).getString(surveyform_id)).getJSONObject("surveyform");
            survey_name.setText(form.getString("name"));
            if (!form.isNull("description")) {
                survey_description.setText(form.getString("description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.save_rearrangement_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (survey_name.getText().toString().trim().equals("")) {
                    Toast.makeText(SurveySettingNameActivity.this, "Survey name cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    update_survey_name();
                }
            }
        });
    }

    void update_survey_name() {
        final AlertDialog progress = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Saving...")
                .setCancelable(false)
                .build();
        progress.show();
        JSONObject body = new JSONObject();
        try {
            body.put("userid", userid);
            body.put("id", surveyform_id);
            body.put("name", survey_name.getText().toString().trim());
            body.put("description", survey_description.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constant.update_survey_name, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.dismiss();
                if (response.optBoolean("status")) {
                    Intent intent = new Intent(SurveySettingNameActivity.this, NewSurveyActivityWithoutScreen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(SurveySettingNameActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(SurveySettingNameActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                String credentials = "API_USER" + ":" + "API_PASSWORD";
                params.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        Volley.newRequestQueue(this).add(request);
    }
}
