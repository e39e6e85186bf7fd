package com.valdatra.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.evrencoskun.tableview.TableView;
import com.valdatra.R;
import com.valdatra.adapters.MyTableViewAdapter;
import com.valdatra.adapters.MyTableViewListener;
import com.valdatra.models.Cell;
import com.valdatra.models.ColumnHeader;
import com.valdatra.models.RowHeader;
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
 * Shows all responses of one survey form as a table: one row per response, one column per
 * question chosen in ResponseFilterActivity, then the fixed columns (response id, times, device,
 * location). The date range and questions come from the filter through shared preferences.
 */
public class ResponseTableActivity extends AppCompatActivity {
    TextView noDataAvailable;
    TableView tableView;
    RequestQueue requestQueue;

    String survey_form_id;
    String start_date, end_date, selected_question_ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_table);

        survey_form_id = getIntent().getStringExtra("survey_form_id");
        noDataAvailable = findViewById(R.id.noDataAvailable);
        tableView = findViewById(R.id.tableview);
        tableView.setTableViewListener(new MyTableViewListener());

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
                            generateTable(response.getJSONObject("data"));
                        } else {
                            tableView.setVisibility(View.GONE);
                            noDataAvailable.setVisibility(View.VISIBLE);
                            Toast.makeText(ResponseTableActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ResponseTableActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                    if (!isFinishing()) {
                        alertDialog.dismiss();
                        Toast.makeText(ResponseTableActivity.this, error.toString(), Toast.LENGTH_LONG).show();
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
     * data holds questions (7 fixed titles, then one per question), qid (one per question) and
     * responses (one array of cell texts per response, in the order of questions).
     */
    private void generateTable(JSONObject data) throws JSONException {
        JSONArray questions = data.getJSONArray("questions");
        JSONArray responses = data.getJSONArray("responses");
        JSONArray qid = data.getJSONArray("qid");
        List<String> selected = Arrays.asList(selected_question_ids.split(","));

        // Chosen question columns first, then the 7 fixed columns.
        List<Integer> columns = new ArrayList<>();
        for (int q = 7; q < questions.length(); q++)
            if (selected.contains(qid.getString(q - 7)))
                columns.add(q);
        for (int q = 0; q < 7 && q < questions.length(); q++)
            columns.add(q);

        List<ColumnHeader> columnHeaders = new ArrayList<>();
        for (int q : columns)
            columnHeaders.add(new ColumnHeader(questions.getString(q)));
        List<RowHeader> rowHeaders = new ArrayList<>();
        List<List<Cell>> cells = new ArrayList<>();
        for (int a = 0; a < responses.length(); a++) {
            JSONArray array = responses.getJSONArray(a);
            rowHeaders.add(new RowHeader(String.valueOf(a + 1)));
            List<Cell> row = new ArrayList<>();
            for (int q : columns)
                row.add(new Cell(array.optString(q)));
            cells.add(row);
        }

        MyTableViewAdapter adapter = new MyTableViewAdapter();
        tableView.setAdapter(adapter);
        adapter.setAllItems(columnHeaders, rowHeaders, cells);
        noDataAvailable.setVisibility(View.GONE);
        tableView.setVisibility(View.VISIBLE);
    }
}
