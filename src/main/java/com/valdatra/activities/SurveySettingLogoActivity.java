package com.valdatra.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;
import com.valdatra.R;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import dmax.dialog.SpotsDialog;

/**
 * Sets or removes the logo of the form being edited ("survey_form_id_new"). The extra "survey_id"
 * carries the user id. A picked image is sent as Base64 PNG; both actions return to the editor.
 */
public class SurveySettingLogoActivity extends AppCompatActivity {

    ImageView logo_preview;
    String userid, surveyform_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_setting_logo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        userid = getIntent().getStringExtra("survey_id");
        surveyform_id = StoredSharedpreferences.getInstance(this).getString("survey_form_id_new");
        logo_preview = findViewById(R.id.logo_preview);
        try {
            String logo = new JSONObject(new JSONObject(StoredSharedpreferences.getInstance(this).getString("survey_forms")).getString(surveyform_id)).getJSONObject("surveyform").getString("logo");
            if (!logo.equals("") && !logo.equals("null")) {
                Picasso.get().load(Constant.baseUrlWithoutWebservice + logo).into(logo_preview);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.choose_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 15);
            }
        });
        findViewById(R.id.remove_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(Constant.remove_survey_logo, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap == null) {
                    Toast.makeText(this, "This file is not an image", Toast.LENGTH_SHORT).show();
                    return;
                }
                logo_preview.setImageBitmap(bitmap);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                send(Constant.upload_survey_logo, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Uploads the logo (logoBase64 given) or removes it (null); on success the editor is shown again. */
    void send(String url, String logoBase64) {
        final AlertDialog progress = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage(logoBase64 == null ? "Removing logo..." : "Uploading logo...")
                .setCancelable(false)
                .build();
        progress.show();
        JSONObject body = new JSONObject();
        try {
            body.put("userid", userid);
            body.put("survey_form_id", surveyform_id);
            if (logoBase64 != null) {
                body.put("logo", logoBase64);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.dismiss();
                if (response.optBoolean("status")) {
                    Intent intent = new Intent(SurveySettingLogoActivity.this, NewSurveyActivityWithoutScreen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(SurveySettingLogoActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(SurveySettingLogoActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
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
