/*
 * Shows the current logo of the form being edited, lets the user pick a new image or remove the
 * logo, and sends the result to the server. onCreate reads the user id from the intent and the
 * form id from shared preferences into fields, and send later reads both fields. The preview comes
 * from the form JSON cached in shared preferences. A picked image comes back through
 * onActivityResult, is decoded, re-encoded as PNG and Base64, and goes to send together with the
 * upload URL.
 */
package com.valdatra.activities;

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

import com.squareup.picasso.Picasso;
import com.valdatra.R;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
            // The "survey_forms" cache is a JSON object keyed by form id whose values are
            // themselves JSON text, so the entry at surveyform_id is parsed a second time before
            // "surveyform" and "logo" are read. A missing entry or malformed cache throws
            // JSONException, which is only printed, and the preview stays empty.
            String logo = new JSONObject(new JSONObject(StoredSharedpreferences.getInstance(this).getString("survey_forms")).getString(surveyform_id)).getJSONObject("surveyform").getString("logo");
            // The logo is a path relative to Constant.baseUrlWithoutWebservice; an empty value or
            // the text "null", which getString returns for a JSON null, means the form has no
            // logo, so nothing is loaded.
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
                // Request code 15 must match the check in onActivityResult, or the picked image
                // would be ignored.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 15);
            }
        });
        findViewById(R.id.remove_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null as the image makes send leave out the "logo" key, post to the
                // removal URL and show the removing message.
                send(Constant.remove_survey_logo, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, or a result without a content URI, does nothing and leaves the
        // preview unchanged.
        if (requestCode == 15 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // decodeStream returns null when the content cannot be decoded as an image, which
                // the next check reports instead of uploading.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap == null) {
                    Toast.makeText(this, "This file is not an image", Toast.LENGTH_SHORT).show();
                    return;
                }
                logo_preview.setImageBitmap(bitmap);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Whatever format was picked is re-encoded as PNG, which is lossless, so the
                // quality of 100 has no effect and the upload size follows the decoded bitmap
                // rather than the original file.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // Base64.DEFAULT breaks the encoded text into lines, and those line breaks go into
                // the JSON string as they are.
                send(Constant.upload_survey_logo, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
            } catch (IOException e) {
                // An IOException from opening or closing the stream is only printed: there is no
                // toast and no upload.
                e.printStackTrace();
            }
        }
    }

    /** Uploads the logo (logoBase64 given) or removes it (null); on success the editor is shown again. */
    void send(String url, String logoBase64) {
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
        // The progress text depends only on whether an image was passed, the same test that
        // decided whether "logo" was added.
        SurveyFormLoader.saveAndReturnToEditor(this, url, body, logoBase64 == null ? "Removing logo..." : "Uploading logo...");
    }
}
