package com.valdatra.activities;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valdatra.R;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What ResponseTableActivity and ResponseWordsActivity share: the survey form from the extra
 * "survey_form_id", the date range and questions ResponseFilterActivity stored in shared
 * preferences, and the form's responses fetched from Constant.getTableView.
 */
public abstract class FilteredResponsesActivity extends AppCompatActivity {
    TextView noDataAvailable;
    RequestQueue requestQueue;

    String survey_form_id;
    String start_date, end_date, selected_question_ids;

    /** Shows the answer's "data". */
    abstract void generate(JSONObject data) throws JSONException;

    /** Takes away what was shown when the server has no data. */
    abstract void clearData();

    /** Called by onCreate after its layout is set. */
    void start() {
        survey_form_id = getIntent().getStringExtra("survey_form_id");
        noDataAvailable = findViewById(R.id.noDataAvailable);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // As in ResponseAttachmentActivity, stored filter values are reused only when they were
        // saved for this same form; otherwise the table loads when the filter screen returns.
        if (StoredSharedpreferences.getInstance(this).getString("last_survey_form_id").equals(survey_form_id)) {
            readFilter();
            getDataFromServer();
        }
    }

    private void readFilter() {
        start_date = StoredSharedpreferences.getInstance(this).getString("start_date");
        end_date = StoredSharedpreferences.getInstance(this).getString("end_date");
        selected_question_ids = StoredSharedpreferences.getInstance(this).getString("selected_question_ids");
    }

    public void open_filter(View v) {
        StoredSharedpreferences.getInstance(this).putString("surveyform_id", survey_form_id);
        Intent intent = new Intent(this, ResponseFilterActivity.class);
        intent.putExtra("survey_form_id", survey_form_id);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            readFilter();
            getDataFromServer();
        }
    }

    private void getDataFromServer() {
        final android.app.AlertDialog alertDialog = new SpotsDialog.Builder().setContext(this).setMessage("Getting...").setCancelable(false).build();
        alertDialog.show();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", survey_form_id);
            jsonObject.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
            jsonObject.put("from_date", start_date);
            jsonObject.put("to_date", end_date);

            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, Constant.getTableView, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isFinishing())
                        alertDialog.dismiss();
                    try {
                        if (response.getBoolean("status")) {
                            generate(response.getJSONObject("data"));
                        } else {
                            clearData();
                            noDataAvailable.setVisibility(View.VISIBLE);
                            Toast.makeText(FilteredResponsesActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(FilteredResponsesActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                    if (!isFinishing()) {
                        alertDialog.dismiss();
                        Toast.makeText(FilteredResponsesActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString((Constant.api_credentials).getBytes(), Base64.NO_WRAP));
                    return headers;
                }
            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(strReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
