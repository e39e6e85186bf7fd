/*
 * Builds cross-tab tables for one survey form, each counting how often every choice of one fixed
 * question was picked together with every choice of another selected question. onCreate reads the
 * form from the Intent and the dates and question ids from StoredSharedpreferences, then calls
 * GetGraphData. GetGraphData posts the date range with Volley and passes the returned data once
 * per selected id to parse_data, which counts pairs and hands the grid to generateCrosstabTable.
 * That method wraps the grid in MyAdapter and appends a TableFixHeaders view to table_contatiner.
 * open_filter and onActivityResult round-trip through the filter screen via preferences, then
 * reload the same way.
 */
package com.valdatra.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.adapters.SampleTableAdapter;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.Utility;
import com.valdatra.utilities.StoredSharedpreferences;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PivottableActivity extends AppCompatActivity {
    /**
     * Comes from the Intent. open_filter also stores it under "surveyform_id", and that stored
     * key, not this field, is what the request sends.
     */
    String survey_form_id;
    String survey_form_name;
    /**
     * A comma-separated list of question ids; each id yields one table, in list order.
     */
    String selected_question_ids;
    String start_date;
    String end_date;
    Boolean exclude_skipped;
    TextView noDataAvailable;
    LinearLayout table_contatiner;
    /**
     * Holds the "qquestions" object of the latest response and is replaced on every parse_data
     * call.
     */
    JSONObject qquestion;
    RequestQueue requestQueue;
    HashMap<String, ArrayList<String>> responseMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crosstab);
        Intent intent = getIntent();
        survey_form_id = intent.getStringExtra("survey_form_id");
        survey_form_name = intent.getStringExtra("survey_form_name");
        survey_form_unique_key = intent.getStringExtra("survey_form_unique_key");
        noDataAvailable = (TextView) findViewById(R.id.noDataAvailable);
        responseMap = new HashMap<>();
        qquestion = new JSONObject();
        Answers.getInstance().logCustom(new CustomEvent("Crosstab"));
        // The toolbar's navigation button closes the screen only from Lollipop on; on older
        // versions no listener is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }

            });
        }
        table_contatiner = (LinearLayout) findViewById(R.id.table_contatiner);
        // Filter values are read here and again when the filter screen returns.
        start_date = StoredSharedpreferences.getInstance(PivottableActivity.this).getString("start_date");
        end_date = StoredSharedpreferences.getInstance(PivottableActivity.this).getString("end_date");
        first_question_id = StoredSharedpreferences.getInstance(PivottableActivity.this).getString("first_question_id");
        selected_question_ids = StoredSharedpreferences.getInstance(PivottableActivity.this).getString("selected_question_ids");
        // The first load uses whatever filter values were already stored; the dates may be
        // whatever the preferences hold if no filter was ever applied.
        GetGraphData();

    }

    public void open_filter(View v) {
        // GetGraphData reads "surveyform_id" from preferences, so this write decides which form
        // the next reload requests.
        StoredSharedpreferences.getInstance(this).putString("surveyform_id", survey_form_id);
        // The filter screen lists the questions of this type: choices and ratings.
        StoredSharedpreferences.getInstance(this).putString("filter_type", "graph_type");
        Intent intent = new Intent(this, ResponseFilterActivity.class);
        intent.putExtra("survey_form_id", survey_form_id);
        // Request code 1 is the one onActivityResult checks; any other code or a cancelled result
        // leaves the tables as they are.
        startActivityForResult(intent, 1);
    }

    /**
     * The filter screen returns its dates and question ids through preferences; the tables are
     * built again from them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // first_question_id is not read again here, so the row question stays the one stored when
        // the activity was created.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            start_date = StoredSharedpreferences.getInstance(this).getString("start_date");
            end_date = StoredSharedpreferences.getInstance(this).getString("end_date");
            selected_question_ids = StoredSharedpreferences.getInstance(this).getString("selected_question_ids");
            GetGraphData();
        }
    }

    ArrayList<ArrayList<String>> L2ChoiceString;
    /**
     * Id of the question whose choices form the rows of every table; each selected id supplies the
     * columns.
     */
    String first_question_id;
    String survey_form_unique_key;

    /**
     * Shows a blocking progress dialog, builds the JSON body from the stored user and form ids
     * plus the current dates, and queues one POST to Constant.graphReport. Both the success and
     * error callbacks dismiss the dialog, and the success path rebuilds all tables from
     * selected_question_ids. Exceptions thrown while building or queueing the request are
     * swallowed by the outer catch.
     */
    public void GetGraphData() {
        final AlertDialog progressDialog = new SpotsDialog.Builder().setContext(PivottableActivity.this).setMessage("Loading...").setCancelable(false).build();
        progressDialog.show();
        try {
            // Above API 19 a default queue is used. On 16 to 19 it is replaced below by one with a
            // TLS socket factory.
            RequestQueue queue = Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(this) : null;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
            jsonObject.put("survey_form_id", StoredSharedpreferences.getInstance(this).getString("surveyform_id"));
            jsonObject.put("from_date", start_date);
            jsonObject.put("to_date", end_date);
            // The same JSON is also passed to the request. The getBody override sends this string
            // as UTF-8 bytes.
            final String requestBody = jsonObject.toString();

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    Constant.graphReport, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is dismissed only while the activity is not finishing.
                            if (!isFinishing()) {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                            try {
                                if (response.getBoolean("status")) {
                                    // Old tables are cleared first, so a reload replaces them
                                    // instead of appending to them.
                                    table_contatiner.removeAllViews();

                                    // The same "data" object is parsed once per id. For example,
                                    // "12,15" gives two tables stacked in that order, both with
                                    // the first question's choices as rows.
                                    String[] ids = selected_question_ids.split(",");
                                    for (int i = 0; i < ids.length; i++) {
                                        parse_data(response.getJSONObject("data"), ids[i]);
                                    }
                                } else {
                                    // When status is false, the empty view is shown with the
                                    // server's message, and any earlier tables stay in place.
                                    noDataAvailable.setVisibility(View.VISIBLE);
                                    Toast.makeText(PivottableActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                            if (!PivottableActivity.this.isFinishing()) {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }

                            // On a network or parse failure, only the empty view is shown. Tables
                            // already in the container are not removed.
                            noDataAvailable.setVisibility(View.VISIBLE);
                        }
                    }
            ) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf(
                                "Unsupported Encoding while trying to get the bytes of %s using %s",
                                requestBody,
                                "utf-8");
                        return null;
                    }
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(jsonString),
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    String auth = "Basic "
                            + Base64.encodeToString(Constant.api_credentials.getBytes(),
                            Base64.NO_WRAP);

                    headers.put("Authorization", auth);

                    return headers;
                }
            };
            // Each attempt waits up to 20 seconds. retry rethrows the error it is given, so the
            // first timeout or failure goes straight to onErrorResponse without another attempt.
            RetryPolicy policy = new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 20000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            };
            jsonObjReq.setRetryPolicy(policy);
            // If the TLS socket factory cannot be built, both catch branches fall back to a plain
            // HurlStack, so a request is still queued.
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19) {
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
                queue = Volley.newRequestQueue(this, hurlStack);
                queue.add(jsonObjReq);
            } else {
                queue.add(jsonObjReq);
            }
            Utility.stopWhenFinished(queue);
        } catch (Exception e) {

        }
    }


    /**
     * Rows come from the choices of first_question_id and columns from the choices of the question
     * ids. A JSONException is thrown to the caller if either question is missing from
     * "qquestions". Each call adds at most one table.
     */
    private void parse_data(JSONObject questions, String ids) throws JSONException {
        ArrayList<String> L2ChoiceAnswer = new ArrayList<>();
        ArrayList<String> L2choice = new ArrayList<>();
        ArrayList<String> L1ChoiceId = new ArrayList<>();
        ArrayList<String> L1ChoiceString = new ArrayList<>();

        qquestion = questions.getJSONObject("qquestions");
        JSONArray question_jsonArray = qquestion.getJSONObject(first_question_id).getJSONArray("question");
        for (int k = 0; k < question_jsonArray.length(); k++) {
            L1ChoiceId.add(question_jsonArray.getJSONObject(k).getString("id"));
            L1ChoiceString.add(question_jsonArray.getJSONObject(k).getString("choice"));
        }
        // A selected question without a choice list (a rating) gets no table.
        if (qquestion.getJSONObject(ids).optJSONArray("question") == null) return;
        question_jsonArray = qquestion.getJSONObject(ids).getJSONArray("question");
        for (int k = 0; k < question_jsonArray.length(); k++) {
            L2choice.add(question_jsonArray.getJSONObject(k).getString("id"));
            L2ChoiceAnswer.add(question_jsonArray.getJSONObject(k).getString("choice"));
        }

        // Integer elements start as null, so this loop zeroes them. Without it, unanswered cells
        // would be shown as "null" by String.valueOf.
        Integer[][] arr = new Integer[L1ChoiceId.size()][L2choice.size()];

        for (int p = 0; p < L1ChoiceId.size(); p++) {
            for (int t = 0; t < L2choice.size(); t++) {
                arr[p][t] = 0;
            }
        }

        // If the data has no "surveyrespones" key, a toast is shown for each selected id and no
        // table is added.
        if (questions.has("surveyrespones")) {
            JSONArray allResponse = questions.getJSONObject("surveyrespones").getJSONArray("all_responses");
            for (int k = 0; k < allResponse.length(); k++) {
                String responses = allResponse.getJSONObject(k).getString("raw_response");
                // Blank and empty-array raw responses are skipped before being parsed as JSON.
                if (!responses.equals("") && !responses.equals("[]")) {
                    JSONObject response_recieved = new JSONObject(responses);
                    // Only responses that answered both the row question and the column question
                    // are counted.
                    if (response_recieved.has(first_question_id) &&
                            response_recieved.has(ids)) {

                        String question_Choice_Id = response_recieved.getString(first_question_id);
                        // Strips brackets, quotes and the choice_id key so that an answer becomes
                        // plain ids. For example, [{"choice_id":"3"},{"choice_id":"5"}] becomes
                        // 3,5 and splits into "3" and "5".
                        question_Choice_Id = question_Choice_Id.replace("[", "").replace("]", "").replace("\"", "").replace("{choice_id:", "").replace("}", "");
                        String[] question_Choice_Ids = question_Choice_Id.split(",");

                        String response_Choice_Id = response_recieved.getString(ids);
                        response_Choice_Id = response_Choice_Id.replace("[", "").replace("]", "").replace("\"", "").replace("{choice_id:", "").replace("}", "");
                        String[] response_Choice_Ids = response_Choice_Id.split(",");

                        // Count how often each pair of choices was picked together
                        for (int q = 0; q < question_Choice_Ids.length; q++) {
                            for (int r = 0; r < response_Choice_Ids.length; r++) {
                                int pos1 = L1ChoiceId.indexOf(question_Choice_Ids[q]);
                                int pos2 = L2choice.indexOf(response_Choice_Ids[r]);
                                if (pos1 >= 0 && pos2 >= 0) {
                                    arr[pos1][pos2] += 1;
                                }

                            }
                        }
                    }
                }
            }
            // A table is built even when every cell is zero.
            generateCrosstabTable(arr, L1ChoiceString, L2ChoiceAnswer);

        } else {
            Toast.makeText(this, "No responses available in selected date range", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Lays the grid out as a list of string rows. Row 0 is "CrossTab" followed by the column
     * labels, and each later row is a row label followed by its counts. For example, 2 row choices
     * by 3 column choices give 3 lists of 4 strings.
     */
    private void generateCrosstabTable(Integer[][] array, ArrayList<String> L1ChoiceString, ArrayList<String> L2ChoiceAnswer) throws JSONException {
        List<String> headerList = new ArrayList<>();
        headerList.add("CrossTab");
        for (int i = 0; i < L2ChoiceAnswer.size(); i++) {
            headerList.add(L2ChoiceAnswer.get(i));
        }
        List<List<String>> recordList = new ArrayList<>();
        recordList.add(headerList);

        for (int i = 0; i < L1ChoiceString.size(); i++) {
            List<String> crosstab_record = new ArrayList<>();
            crosstab_record.add(L1ChoiceString.get(i));

            for (int j = 0; j < L2ChoiceAnswer.size(); j++) {
                crosstab_record.add(String.valueOf(array[i][j]));
            }
            recordList.add(crosstab_record);
        }
        LayoutInflater inflater = getLayoutInflater();
        // The table is inflated without a parent and only attached to the container after its
        // adapter is set.
        TableFixHeaders tableFixHeaders = (TableFixHeaders) inflater.inflate(R.layout.table, null);
        tableFixHeaders.setAdapter(new MyAdapter(this, headerList, recordList));

        noDataAvailable.setVisibility(View.GONE);
        table_contatiner.addView(tableFixHeaders);
    }

    /**
     * Adapts the string rows to the table with indices shifted by one: row -1 is the header row
     * and column -1 the label column, so cell (r, c) reads recoredList at (r+1, c+1).
     */
    public class MyAdapter extends SampleTableAdapter {
        List<String> headerList = new ArrayList<String>();
        List<List<String>> recoredList = new ArrayList<List<String>>();
        private final int width;
        private final int height;

        public MyAdapter(Context context, List<String> headers, List<List<String>> records) {
            super(context);
            final Resources res = context.getResources();
            width = res.getDimensionPixelSize(R.dimen.table_width);
            height = res.getDimensionPixelSize(R.dimen.table_height);
            headerList = headers;
            recoredList = records;
        }

        @Override
        public int getRowCount() {
            // The header row is not counted, so a 3-row list reports 2 data rows.
            return recoredList.size() - 1;
        }

        @Override
        public int getColumnCount() {
            // The "CrossTab" corner column is not counted, so 4 headers report 3 data columns.
            return headerList.size() - 1;
        }

        @Override
        public int getWidth(int column) {
            return width;
        }

        @Override
        public int getHeight(int row) {
            return height;
        }

        @Override
        public String getCellString(int row, int column) {
            // Row -1 and column -1 map to index 0, the corner label "CrossTab". Row 0, column 2
            // reads index 1, 3, the count for the first row choice and the third column choice.
            return recoredList.get(row + 1).get(column + 1);
        }

        @Override
        public int getLayoutResource(int row, int column) {
            final int layoutResource;
            switch (getItemViewType(row, column)) {
                case 0:
                    layoutResource = R.layout.item_table1_header;
                    break;
                case 1:
                    layoutResource = R.layout.item_table1;
                    break;
                case 2:
                    layoutResource = R.layout.item_table2;
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }
            return layoutResource;
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Every cell of the header row, including the corner, uses the header layout. Label
            // cells in data rows share their row's layout, which alternates between even and odd
            // rows.
            if (row < 0) {
                return 0;
            } else if (row % 2 == 0) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getViewTypeCount() {
            // This must match the three values getItemViewType can return: 0, 1 and 2.
            return 3;
        }
    }
}
