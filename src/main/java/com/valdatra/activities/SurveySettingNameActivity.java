/*
 * Lets the user edit the name and description of the form being edited, starting from the values
 * in the form JSON cached in shared preferences. The user id comes from the intent and the form id
 * from shared preferences, and both are held in fields for the save. A save with a blank name is
 * refused with a toast. Otherwise update_survey_name builds the request body and hands it to
 * SurveyFormLoader.saveAndReturnToEditor.
 */
package com.valdatra.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valdatra.R;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import org.json.JSONException;
import org.json.JSONObject;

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
            // The cached entry for this form is JSON text inside the "survey_forms" object, so it
            // is parsed again before "surveyform" is read; any missing key only prints the
            // exception and leaves both boxes empty.
            JSONObject form = new JSONObject(new JSONObject(StoredSharedpreferences.getInstance(this).getString("survey_forms")).getString(surveyform_id)).getJSONObject("surveyform");
            survey_name.setText(form.getString("name"));
            // isNull is true both for a missing key and for a JSON null, so the box stays empty
            // rather than showing the text "null".
            if (!form.isNull("description")) {
                survey_description.setText(form.getString("description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.save_rearrangement_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name of only spaces counts as empty here, matching the trimmed value that
                // update_survey_name sends.
                if (survey_name.getText().toString().trim().equals("")) {
                    Toast.makeText(SurveySettingNameActivity.this, "Survey name cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    update_survey_name();
                }
            }
        });
    }

    void update_survey_name() {
        JSONObject body = new JSONObject();
        try {
            body.put("userid", userid);
            // This request names the form id "id", while the logo request calls it
            // "survey_form_id".
            body.put("id", surveyform_id);
            body.put("name", survey_name.getText().toString().trim());
            // An empty description is sent as an empty string, not left out, so it clears any
            // description the form had.
            body.put("description", survey_description.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SurveyFormLoader.saveAndReturnToEditor(this, Constant.update_survey_name, body, "Saving...");
    }
}
