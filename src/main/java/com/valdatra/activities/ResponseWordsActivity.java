package com.valdatra.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the answers to the text (words) questions of one survey form chosen in
 * ResponseFilterActivity: per question its title, how many responses answered it, and each
 * answer. The date range and questions come from the filter through shared preferences.
 */
public class ResponseWordsActivity extends AppCompatActivity {
    TextView noDataAvailable;
    LinearLayout table_contatiner;
    RequestQueue requestQueue;

    String survey_form_id;
    String start_date, end_date, selected_question_ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_words);

        survey_form_id = getIntent().getStringExtra("survey_form_id");
        noDataAvailable = findViewById(R.id.noDataAvailable);
        table_contatiner = findViewById(R.id.table_contatiner);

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
                            generateList(response.getJSONObject("data"));
                        } else {
                            table_contatiner.removeAllViews();
                            noDataAvailable.setVisibility(View.VISIBLE);
                            Toast.makeText(ResponseWordsActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ResponseWordsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                    if (!isFinishing()) {
                        alertDialog.dismiss();
                        Toast.makeText(ResponseWordsActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString(("API_USER" + ":" + "API_PASSWORD").getBytes(), Base64.NO_WRAP));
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

    /**
     * data holds questions (7 fixed titles, then one per question), qid and qtype (one per
     * question) and responses (one array of cell texts per response, in the order of questions).
     */
    private void generateList(JSONObject data) throws JSONException {
        JSONArray questions = data.getJSONArray("questions");
        JSONArray responses = data.getJSONArray("responses");
        JSONArray qid = data.getJSONArray("qid");
        JSONArray qtype = data.getJSONArray("qtype");
        List<String> selected = Arrays.asList(selected_question_ids.split(","));

        table_contatiner.removeAllViews();
        int number = 0;
        for (int q = 7; q < questions.length(); q++) {
            if (!qtype.getString(q - 7).equals("1") || !selected.contains(qid.getString(q - 7)))
                continue;
            List<String> answers = new ArrayList<>();
            for (int a = 0; a < responses.length(); a++) {
                String answer = responses.getJSONArray(a).optString(q);
                if (!answer.trim().equals(""))
                    answers.add(answer);
            }
            number++;
            TextView title = new TextView(this);
            title.setText(number + ". " + questions.getString(q) + " (" + answers.size() + " answers)");
            title.setTextColor(Color.parseColor("#212121"));
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 24, 0, 8);
            table_contatiner.addView(title);
            for (String answer : answers) {
                TextView row = new TextView(this);
                row.setText(answer);
                row.setTextColor(Color.parseColor("#212121"));
                row.setPadding(24, 8, 0, 8);
                table_contatiner.addView(row);
            }
        }
        noDataAvailable.setVisibility(number == 0 ? View.VISIBLE : View.GONE);
    }
}
