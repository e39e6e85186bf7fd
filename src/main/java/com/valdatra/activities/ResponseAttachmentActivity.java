/*
 * Shows one survey form's responses as a table with fixed headers, fetched from the server by a
 * Volley POST. onCreate reads the form id, name and key from the launching Intent. It loads at
 * once only when preferences record this same form as the last one filtered; otherwise the table
 * waits for the filter screen. open_filter starts ResponseFilterActivity for a result, and a
 * RESULT_OK answer re-reads the filter values from preferences and calls getDataFromServer. The
 * server's data goes to generateTable, which filters and reorders the columns and hands header and
 * rows to MyAdapter inside a newly inflated TableFixHeaders view.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.adapters.BasicTableFixHeaderAdapter;
import com.valdatra.adapters.SampleTableAdapter;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAttachmentActivity extends AppCompatActivity {
    TextView noDataAvailable;
    RequestQueue requestQueue;
    LinearLayout table_contatiner;
    /**
     * Replaced by a newly inflated view on each successful load.
     */
    TableFixHeaders tableFixHeaders;

    String survey_form_id, survey_form_name, survey_form_unique_key;

    /**
     * Filter values copied from preferences. The request reads the dates from preferences itself,
     * and generateTable uses selected_question_ids to choose which columns to show.
     */
    String start_date, end_date, selected_question_ids;
    Boolean exclude_skipped;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_attachment);

        Intent intent = getIntent();
        survey_form_id = intent.getStringExtra("survey_form_id");
        survey_form_name = intent.getStringExtra("survey_form_name");
        survey_form_unique_key = intent.getStringExtra("survey_form_unique_key");

        noDataAvailable = findViewById(R.id.noDataAvailable);

        // Logs a custom analytics event named "GraphReport" each time the activity is created.
        Answers.getInstance().logCustom(new CustomEvent("GraphReport"));


        // The toolbar's navigation button only closes this activity, and the listener is attached
        // only on Lollipop and later.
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

        // Saved filter values are reused only if they were saved for this form id. For any other
        // form the screen stays empty until the filter screen returns RESULT_OK.
        if (StoredSharedpreferences.getInstance(ResponseAttachmentActivity.this).getString("last_survey_form_id").equals(survey_form_id)) {
            start_date = StoredSharedpreferences.getInstance(ResponseAttachmentActivity.this).getString("start_date");
            end_date = StoredSharedpreferences.getInstance(ResponseAttachmentActivity.this).getString("end_date");
            exclude_skipped = StoredSharedpreferences.getInstance(ResponseAttachmentActivity.this).getBoolean("exclude_skipped");
            selected_question_ids = StoredSharedpreferences.getInstance(ResponseAttachmentActivity.this).getString("selected_question_ids");
            getDataFromServer();
        }


    }

    /**
     * Saves the form id under "surveyform_id" before launching the filter screen with request code
     * 1, which onActivityResult checks.
     */
    public void open_filter(View v) {
        StoredSharedpreferences.getInstance(ResponseAttachmentActivity.this).putString("surveyform_id", survey_form_id);
        Intent intent = new Intent(ResponseAttachmentActivity.this, ResponseFilterActivity.class);
        intent.putExtra("survey_form_id", survey_form_id);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a cancelled result, leaves the current table untouched.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                start_date = StoredSharedpreferences.getInstance(ResponseAttachmentActivity.this).getString("start_date");
                end_date = StoredSharedpreferences.getInstance(ResponseAttachmentActivity.this).getString("end_date");
                exclude_skipped = StoredSharedpreferences.getInstance(ResponseAttachmentActivity.this).getBoolean("exclude_skipped");
                selected_question_ids = StoredSharedpreferences.getInstance(ResponseAttachmentActivity.this).getString("selected_question_ids");
                getDataFromServer();
            }
        }
    }

    private void getDataFromServer() {
        // The dialog is not cancelable, so it stays up until one of the two listeners dismisses
        // it.
        final android.app.AlertDialog alertDialog = new SpotsDialog.Builder().setContext(ResponseAttachmentActivity.this).setMessage("Getting...").setCancelable(false).build();
        alertDialog.show();


        try {
            // Above KitKat a default queue is built here. For Jelly Bean through KitKat the queue
            // is built further down with a custom socket factory.
            if (requestQueue == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                requestQueue = Volley.newRequestQueue(ResponseAttachmentActivity.this);

            // The dates come straight from preferences rather than from the start_date and
            // end_date fields. exclude_skipped is not part of the payload.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", survey_form_id);
            jsonObject.put("userid", StoredSharedpreferences.getInstance(ResponseAttachmentActivity.this).getString("user_id"));
            jsonObject.put("from_date", StoredSharedpreferences.getInstance(ResponseAttachmentActivity.this).getString("start_date"));
            jsonObject.put("to_date", StoredSharedpreferences.getInstance(ResponseAttachmentActivity.this).getString("end_date"));
            jsonObject.put("surveyor_id", "eDsmukc2y");


            final String requestBody = jsonObject.toString();

            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, Constant.getTableView, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dismiss is skipped when the activity is already finishing.
                    if (!isFinishing() && alertDialog != null)
                        alertDialog.dismiss();
                    try {
                        // A true "status" shows the server message and rebuilds the table. A false
                        // one reveals the no-data text and leaves any earlier table in place.
                        if (response.getBoolean("status")) {
                            Toast.makeText(ResponseAttachmentActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                            // Clearing the container first makes a reload replace the old table
                            // instead of adding a second one below it.
                            table_contatiner.removeAllViews();
                            generateTable(response.getJSONObject("data"));
                        } else {
                            noDataAvailable.setVisibility(View.VISIBLE);
                            Toast.makeText(ResponseAttachmentActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Missing keys or a malformed "data" object end up here and only show the
                        // exception message.
                        Toast.makeText(ResponseAttachmentActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                    // The error toast is shown only while the activity is not finishing, together
                    // with the dismiss.
                    if (!isFinishing() && alertDialog != null) {
                        alertDialog.dismiss();
                        Toast.makeText(ResponseAttachmentActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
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
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP));
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // Each attempt times out after 12500 ms, with Volley's default retry count and backoff
            // multiplier.
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    12500,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // On API 16 to 19 the queue uses a HurlStack with TLSSocketFactory. If that factory
            // throws KeyManagementException or NoSuchAlgorithmException, a plain HurlStack is used
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && requestQueue == null) {
                HurlStack hurlStack = null;
                try {
                    hurlStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    hurlStack = new HurlStack();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    hurlStack = new HurlStack();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                }
                requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            }
            // The queue made on the first load serves every later load.
            requestQueue.add(strReq);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects "questions", "responses", "qid" and "qtype" arrays in the data object. Example: with
     * 10 questions, qid ["a","b","c"] and selected_question_ids "a,c", the header becomes S No,
     * questions 7 and 9, then questions 0 to 6.
     */
    private void generateTable(JSONObject object) throws JSONException {
        JSONArray questions = object.getJSONArray("questions");
        JSONArray responses = object.getJSONArray("responses");
        JSONArray qid = object.getJSONArray("qid");
        JSONArray qtype = object.getJSONArray("qtype");

        // header collects the serial column and the selected questions, and fixed_header holds the
        // first seven questions until they are appended after them.
        List<String> header = new ArrayList<>();
        List<String> fixed_header = new ArrayList<>();

        // The first 7 columns are fixed and moved to the end; the rest are shown only if selected
        header.add("S No");
        for (int q = 0; q < questions.length(); q++)
            if (q < 7) {
                fixed_header.add(questions.getString(q));
            } else {
                // The qid array is offset by 7 from questions, so question q is matched against
                // qid entry q - 7. A column is kept when its id is one of the comma-separated
                // selected_question_ids.
                if (Arrays.asList(selected_question_ids.split(",")).contains(qid.getString(q - 7))) {
                    header.add(questions.getString(q));
                }
            }
        header.addAll(fixed_header);

        BasicTableFixHeaderAdapter basicTableFixHeaderAdapter = new BasicTableFixHeaderAdapter(ResponseAttachmentActivity.this, questions.length());

        List<List<String>> body = new ArrayList<>();

        body.add(header);


        // Each response row is built the same way as the header: a serial number, then the
        // selected cells, then its first seven cells. Its cells therefore stay aligned with the
        // header columns.
        for (int a = 0; a < responses.length(); a++) {

            JSONArray array = responses.getJSONArray(a);

            List<String> row = new ArrayList<>();
            List<String> fixed_row = new ArrayList<>();
            // Serial numbers start at 1, so response index 0 is shown as "1".
            row.add(String.valueOf(a + 1));

            // The loop runs over this row's own length rather than questions.length().
            for (int q = 0; q < array.length(); q++)
                if (q < 7) {
                    fixed_row.add(array.getString(q));
                } else {
                    if (Arrays.asList(selected_question_ids.split(",")).contains(qid.getString(q - 7))) {
                        row.add(array.getString(q));
                    }
                }
            row.addAll(fixed_row);

            body.add(row);
        }

        // header is also body's first element, so the adapter reaches it through body index 0 as
        // well.
        MyAdapter adapter = new MyAdapter(ResponseAttachmentActivity.this, header, body);
        // Inflated with a null root because the view is attached to the container by addView
        // below.
        tableFixHeaders = (TableFixHeaders) getLayoutInflater().inflate(R.layout.table, null);
        tableFixHeaders.setAdapter(adapter);

        // The no-data text is hidden only after a table has been built successfully.
        noDataAvailable.setVisibility(View.GONE);
        table_contatiner.addView(tableFixHeaders);
    }

    /**
     * Serves the table through an offset of one. Row -1 and column -1 map to body index 0 and list
     * index 0, which hold the header list and the serial column. For example, getCellString(-1,
     * -1) returns "S No".
     */
    public class MyAdapter extends SampleTableAdapter {
        /**
         * Each column has the same width and each row the same height, both taken from dimension
         * resources.
         */
        private final int width;
        private final int height;
        /**
         * The empty lists are replaced in the constructor by the lists passed in, which are not
         * copied.
         */
        List<String> header = new ArrayList<>();
        List<List<String>> body = new ArrayList<>();

        public MyAdapter(Context context, List<String> header, List<List<String>> body) {
            super(context);
            final Resources res = context.getResources();
            width = res.getDimensionPixelSize(R.dimen.table_width);
            height = res.getDimensionPixelSize(R.dimen.table_height);
            this.header = header;
            this.body = body;
        }

        @Override
        public int getRowCount() {
            // One less than body.size() because body's first entry is the header.
            return body.size() - 1;
        }

        @Override
        public int getColumnCount() {
            // One less than header.size() because "S No" is served as column -1, not as a data
            // column.
            return header.size() - 1;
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
            return body.get(row + 1).get(column + 1);
        }

        @Override
        public int getLayoutResource(int row, int column) {
            final int layoutResource;
            // This class's getItemViewType only returns 0, 1 or 2, so the default branch is not
            // reached through it.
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
            // Any negative row, which is the header row, gets type 0. Other rows alternate, with
            // even rows using item_table1 and odd rows item_table2.
            if (row < 0) {
                return 0;
            }
            return row % 2 == 0 ? 1 : 2;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three types that getItemViewType returns.
            return 3;
        }
    }
}
