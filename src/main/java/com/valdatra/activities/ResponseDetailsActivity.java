/*
 * Shows one survey response in full, one row per question, and lets the user step through the
 * other responses, delete the current one or download it as a PDF. onCreate reads the current
 * response, its list position, the cached list of all responses and the cached question
 * definitions. It then calls parse_data, which turns each answer into a row in graphRoot, ordered
 * by screen and question number. fab_previous and fab_next change response_id, reload
 * response_json and id from the adapter and rebuild the rows. The delete and PDF requests both
 * send the field id, so it must always belong to the response on screen. The PDF icon opens a
 * folder dialog whose callback, getFileFolderNameMethod, starts the download, the notifications
 * and the opening of the saved file.
 */
package com.valdatra.activities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.squareup.picasso.Picasso;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.fragments.CreateFolderSelectionDialog;
import com.valdatra.interfaces.CustomInterface;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.NotificationID;
import com.valdatra.utilities.StoredSharedpreferences;
import com.valdatra.utilities.Utility;

import dmax.dialog.SpotsDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseDetailsActivity extends AppCompatActivity implements CustomInterface {

    /**
     * The response on screen. parse_data reads its "raw_response" text, and its "id" is copied
     * into the field id.
     */
    JSONObject response_json;
    /**
     * Position of the shown response in all_responses and the adapter. The number shown is count
     * minus position: with 10 responses, position 0 shows "10" and position 9 shows "1".
     */
    Integer response_id;
    LinearLayout graphRoot;
    ResponseListAdapter adapter;
    /**
     * Read from the stored preference "all_responses" in onCreate; the adapter serves its items
     * for navigation.
     */
    JSONArray all_responses;
    TextView response_number, total_responses;
    ImageView download_single_response_pdf;
    List<Integer> colors;
    /**
     * Server id of the current response; sent by the delete and PDF requests and built into the
     * PDF file name.
     */
    String id;
    /**
     * Screen size in density-independent pixels: pixels divided by density, so 1080 px at density
     * 3.0 gives 360.
     */
    float dpHeight = 0, dpWidth = 0;
    boolean first = true;
    Toolbar toolbar = null;
    /**
     * Shared by addNotification and showDownloadComplete so the "downloaded" notice replaces the
     * "Downloading..." one for the same download.
     */
    int notification_id = 0;
    /**
     * questionList maps question id to its parsed definition and is not cleared between responses,
     * so each parse puts the same keys again; sorted_qquestion holds the entries shown, in
     * sort-key order, and is rebuilt on each parse.
     */
    LinkedHashMap<String, JSONObject> questionList, sorted_qquestion;
    /**
     * All question definitions, keyed by question id, re-read from the "qquestion" preference on
     * each parse.
     */
    JSONObject qquestion;
    /**
     * Queue for the PDF download; getPDFfromServer assigns it a new queue on each call.
     */
    RequestQueue requestQueue;
    /**
     * Running number for the "n. " prefix of each question row; it must be reset to 0 before
     * parse_data runs again, or the numbering continues from the previous response.
     */
    int questionCount = 0;
    HashMap<String, String> questionText;
    /**
     * Question id to type code ("0", "1", "2" and so on); the code picks the display branch in
     * parse_data.
     */
    HashMap<String, String> questionTypeId;
    JSONArray surveyforms;
    /**
     * Per-question maps from choice id to choice text for the radio, ranking, dropdown and
     * checkbox types; these are kept across responses and overwritten by question id.
     */
    HashMap<String, HashMap<String, String>> choicesMapRadio;
    HashMap<String, HashMap<String, String>> choicesMapRanking;
    HashMap<String, HashMap<String, String>> choicesMapDropdown;
    HashMap<String, HashMap<String, String>> choicesMapCheckbox;
    /**
     * Question id to the raw answer text of the current response; nested answers are stored as
     * JSON text and parsed again per type.
     */
    HashMap<String, String> response_string;
    /**
     * Question ids in the order their rows were added.
     */
    ArrayList<String> questionListids;
    /**
     * Set to this activity and handed to the folder dialog, which reports the chosen folder
     * through getFileFolderNameMethod.
     */
    private CustomInterface callback;
    /**
     * selected_question_ids "0" means show every question; any other value is tested with
     * String.contains, a substring test, so key "3" also matches "34".
     */
    String survey_form_id, selected_question_ids;
    /**
     * screen_qno_multiple holds the numeric sort keys built in parse_data, and
     * tempQuestionIdMultiple maps each key back to its question id.
     */
    ArrayList<Integer> screen_qno_multiple;
    HashMap<Integer, String> tempQuestionIdMultiple;
    DisplayMetrics displayMetrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_details);
        // Sets a thread policy that permits every operation and a VM policy built with no checks
        // enabled.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        tempQuestionIdMultiple = new HashMap<>();
        sorted_qquestion = new LinkedHashMap<>();
        screen_qno_multiple = new ArrayList<>();
        graphRoot = findViewById(R.id.graphRoot);
        questionListids = new ArrayList<>();
        callback = this;
        questionText = new HashMap<String, String>();
        qquestion = new JSONObject();
        questionList = new LinkedHashMap<>();
        questionTypeId = new HashMap<String, String>();
        surveyforms = new JSONArray();
        choicesMapRadio = new HashMap<>();
        choicesMapDropdown = new HashMap<>();
        choicesMapCheckbox = new HashMap<>();
        choicesMapRanking = new HashMap<>();
        response_string = new HashMap<String, String>();
        response_number = findViewById(R.id.response_number);
        total_responses = findViewById(R.id.total_responses);
        download_single_response_pdf = findViewById(R.id.download_single_response_pdf);
        displayMetrics = getResources().getDisplayMetrics();
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        Intent intent = getIntent();
        // survey_form_id goes into the PDF file name and into the intent that reopens the response
        // list after a delete.
        survey_form_id = intent.getStringExtra("survey_form_id");
        try {
            // All four reads share one try, so a parse failure skips the lines after it and leaves
            // those fields unset.
            response_json = new JSONObject(intent.getStringExtra("response_json"));
            id = response_json.getString("id");
            // The position arrives as a string extra and is parsed to an Integer.
            response_id = Integer.valueOf(intent.getStringExtra("response_id"));
            all_responses = new JSONArray(StoredSharedpreferences.getInstance(ResponseDetailsActivity.this).getString("all_responses"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // "0" selects every question.
        selected_question_ids = "0";
        try {
            // parse_data needs response_json and the "qquestion" preference to be present.
            parse_data();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs a custom analytics event each time this screen is created.
        Answers.getInstance().logCustom(new CustomEvent("ResponseInDetail"));
        // The adapter wraps all_responses; its getCount and getItem drive the numbering and
        // navigation.
        adapter = new ResponseListAdapter(ResponseDetailsActivity.this, all_responses);
        total_responses.setText(" / " + String.valueOf(adapter.getCount()));
        // With 10 responses and response_id 2, the label reads "8", and together with the line
        // above it shows "8 / 10".
        response_number.setText(String.valueOf(adapter.getCount() - response_id));
        int currentapiVersion = Build.VERSION.SDK_INT;
        // The toolbar is looked up only on Lollipop and later; below that it stays null and the
        // title updates in the navigation methods are skipped.
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                toolbar.setTitle("Response " + response_number.getText().toString());
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
        //Download Single Response PDF here
        download_single_response_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proposes a file name such as "Response_12_34.pdf" for survey form 12 and
                // response 34; the dialog later calls getFileFolderNameMethod with the name and
                // the chosen folder.
                CreateFolderSelectionDialog.newInstance(ResponseDetailsActivity.this, callback, "Response_" + survey_form_id + "_" + id + ".pdf")
                        .show(getSupportFragmentManager(), "create_survey_bottom_bheet_fragment");
            }
        });
    }


    /**
     * Moves to the lower position, which is shown as the higher number. The index must change
     * before adapter.getItem is called, and rows are removed and questionCount reset before
     * parse_data, so the new response starts again at question 1.
     */
    public void fab_previous(View view) {
        // Position 0 is the first entry, so there is nothing before it.
        if (response_id == 0) {
            Toast.makeText(this, "This is the first response.", Toast.LENGTH_SHORT).show();
        } else {
            // Starts the slide before the rows are swapped; the content enters from the left side.
            slideToRight(graphRoot);
            response_id = response_id - 1;
            response_number.setText(String.valueOf(adapter.getCount() - response_id));
            if (toolbar != null) {
                toolbar.setTitle("Response " + response_number.getText().toString());
            }
            graphRoot.removeAllViews();
            questionCount = 0;
            // Loads the new response from the adapter; id is then refreshed so that delete and PDF
            // act on this response.
            response_json = (JSONObject) adapter.getItem(response_id);
            try {
                id = response_json.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                parse_data();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of fab_previous: moves to the next position, shown as the lower number, and rebuilds
     * the rows in the same order of steps.
     */
    public void fab_next(View view) {
        // The last valid position is count minus 1; for example, with 10 responses, position 9
        // stops here.
        if (response_id + 1 == adapter.getCount()) {
            Toast.makeText(this, "This is the last response.", Toast.LENGTH_SHORT).show();
        } else {
            // The content enters from the right side.
            slideToLeft(graphRoot);
            response_id = response_id + 1;
            response_number.setText(String.valueOf(adapter.getCount() - response_id));
            if (toolbar != null) {
                toolbar.setTitle("Response " + response_number.getText().toString());
            }
            graphRoot.removeAllViews();
            questionCount = 0;
            response_json = (JSONObject) adapter.getItem(response_id);
            try {
                id = response_json.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                parse_data();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clear_this_response, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_this_responses:
                // Deletes the response currently shown, using the field id.
                DeleteThisResponse();
                return true;
            default:
                // Any other item is passed to the superclass's context-item handler.
                return super.onContextItemSelected(item);
        }

    }

    /**
     * Posts the response id and user id to the delete endpoint with a Basic auth header. On
     * "status" true it reopens the response list and finishes this screen, and otherwise it shows
     * the server's "msg". Both listeners dismiss the progress dialog unless the activity is
     * finishing.
     */
    public void DeleteThisResponse() {

        final AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Deleting this response.. please wait...")
                .setCancelable(false)
                .build();
        progressDialog.show();
        try {
            // A default queue is created only above API 19; otherwise this stays null and the API
            // 16–19 branch below builds its own queue.
            RequestQueue queue = Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(this) : null;

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("response_id", id);
            jsonBody.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
            // The same JSON is sent twice over: as the request's body object and as the string
            // that getBody encodes.
            final String requestBody = jsonBody.toString();

            JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.POST, Constant.delete_individual_response, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Process the JSON
                            try {
                                if (!ResponseDetailsActivity.this.isFinishing()) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                                // The server's reply is read as a boolean "status", with a text
                                // "msg" when it is false.
                                if (response.getBoolean("status")) {
                                    //Finish and go to previous page
                                    Intent intent = new Intent(ResponseDetailsActivity.this, ResponseListActivity.class);
                                    // CLEAR_TOP closes any activities above an existing
                                    // response-list activity in the task, so back does not return
                                    // to the deleted response.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("survey_form_id", survey_form_id);
                                    startActivity(intent);
                                    finish();
                                    Toast.makeText(ResponseDetailsActivity.this, "Deleted successfully", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(ResponseDetailsActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Error in request
                            Log.e("VOLLEY", error.toString());
                            if (!ResponseDetailsActivity.this.isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    })
            {
                @Override
                public byte[] getBody() {
                    try {
                        // Sends the UTF-8 bytes of the JSON body; the content type below declares
                        // the same charset.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        // Decodes the body with the charset from the response's Content-Type
                        // header, which Volley's parser takes as ISO-8859-1 when no charset is
                        // given. Text that is not JSON becomes a ParseError sent to the error
                        // listener.
                        String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(responseString), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Basic auth header: Constant.api_credentials encoded in Base64 with NO_WRAP,
                    // so the header value has no line breaks.
                    params.put("Authorization", "Basic " + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // A 20-second timeout per attempt. retry rethrows the error it receives, so the first
            // timeout or failure goes straight to the error listener.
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
            jsonObjectReq.setRetryPolicy(policy);
            RequestQueue requestQueue;
            // On API 16 to 19 the queue runs on a HurlStack built with the project's
            // TLSSocketFactory; if that factory throws, a plain HurlStack is used instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                HurlStack hurlStack;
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
                requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            } else {
                requestQueue = queue;
            }
            // The queue serves this one request and is stopped once it has finished.
            Utility.stopWhenFinished(requestQueue);
            requestQueue.add(jsonObjectReq);
        } catch (Exception e) {
        }
    }

    /**
     * This method retreives the saved survey from the phone memory
     */
    private void parse_data() throws JSONException {
        // Clears the per-response collections so that nothing from the previous response carries
        // over. Then it reads the answers, builds a sort key for each selected question, orders
        // the questions and inflates one row per question into graphRoot.
        questionListids.clear();
        screen_qno_multiple.clear();
        tempQuestionIdMultiple.clear();
        sorted_qquestion.clear();
        tempQuestionIdMultiple.clear();
        questionTypeId.clear();
        response_string.clear();

        // raw_response holds a JSON object text mapping question id to answer. "" or "[]" means no
        // answers, so the map stays empty and every row shows "skipped" or "-".
        String rawResponse = response_json.getString("raw_response");
        if (!rawResponse.equals("") && !rawResponse.equals("[]")) {
            JSONObject temp = new JSONObject(rawResponse);
            Iterator<String> iter = temp.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // getString turns nested arrays and objects into their JSON text, which the type
                // branches parse again.
                response_string.put(key, temp.getString(key));
            }
        }
        // Question definitions come from stored preferences, not from the response, so the rows
        // follow the cached survey form.
        qquestion = new JSONObject(StoredSharedpreferences.getInstance(this).getString("qquestion"));
        Iterator iter = qquestion.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            // Only questions that pass the selection filter get a sort key and therefore a row.
            if (selected_question_ids.equals("0") || selected_question_ids.contains(key)) {
                try {
                    questionList.put(key, new JSONObject(qquestion.getString(key)));
                    JSONObject value = new JSONObject(qquestion.getString(key));
                    // Sort key = screen_no × 1,000,000 + question_no, so screen 2, question 5
                    // gives 2000005 and falls after every question of screen 1.
                    int un = Integer.valueOf(value.getString("screen_no")) * 1000000 + Integer.valueOf(value.getString("question_no"));
                    // For a question clubbed under a parent, the key becomes parent screen ×
                    // 1,000,000 + own screen × 10,000 + question_no. A parent on screen 3 and a
                    // child on screen 1, question 2 gives 3010002, after the parent's plain
                    // questions numbered below 10002.
                    if (!value.getString("clubbing_parent_qqid").equals("0")) {
                        JSONObject cobj = qquestion.getJSONObject(value.getString("clubbing_parent_qqid"));
                        un = Integer.valueOf(cobj.getString("screen_no")) * 1000000 + Integer.valueOf(value.getString("screen_no")) * 10000 + Integer.valueOf(value.getString("question_no"));
                    }
                    // When two questions get the same key, the later one moves up by 100; for
                    // example, 2000005 becomes 2000105.
                    if (tempQuestionIdMultiple.containsKey(un)) {
                        un = un + 100;
                    }
                    screen_qno_multiple.add(un);
                    tempQuestionIdMultiple.put(un, key);
                } catch (Exception ex) {

                }


            }


        }
        // Ascending keys give screen order, then question order; the LinkedHashMap filled below
        // keeps that order for display.
        Collections.sort(screen_qno_multiple);
        for (int i = 0; i < screen_qno_multiple.size(); i++) {
            sorted_qquestion.put(tempQuestionIdMultiple.get(screen_qno_multiple.get(i)), questionList.get(tempQuestionIdMultiple.get(screen_qno_multiple.get(i))));
        }
        Iterator it2 = sorted_qquestion.entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it2.next();
            String key2 = (String) entry.getKey();
            questionListids.add(key2);
            // Each question gets a fresh row inflated without a parent; it is attached to
            // graphRoot after its branch has run.
            View view = getLayoutInflater().inflate(R.layout.response_layout, null);
            //inflate your layout and get its views like below
            TextView question = view.findViewById(R.id.questionText);
            TextView response_text = view.findViewById(R.id.response_text);
            LinearLayout choicesroot = view.findViewById(R.id.choicesroot);
            try {
                // The type code selects the branch below; a code not listed leaves response_text
                // as the layout defines it.
                questionTypeId.put(key2, sorted_qquestion.get(key2).getString("question_type_id"));
                // Rows are numbered from questionCount, so the first row reads "1. " followed by
                // the question text.
                question.setText(String.valueOf(questionCount + 1) + ". " + questionList.get(key2).getString("question_text"));
                // Type "0" shows a dash instead of an answer.
                if (questionTypeId.get(key2).equals("0")) {
                    response_text.setText("-");
                } else if (questionTypeId.get(key2).equals("1")) {
                    if (response_string.get(key2) != null && !response_string.get(key2).equals("") && !response_string.get(key2).equals("null")) {
                        response_text.setText(response_string.get(key2));
                    } else {
                        response_text.setText("skipped");
                        response_text.setTextColor(Color.parseColor("#A0A0A0"));
                    }
                } else if (questionTypeId.get(key2).equals("3")) {
                    JSONArray choices = questionList.get(key2).getJSONArray("question");
                    HashMap<String, String> sety = new HashMap<>();
                    for (int x = 0; x < choices.length(); x++) {
                        JSONObject value = choices.getJSONObject(x);
                        sety.put(value.getString("id"), value.getString("choice"));
                        if (response_string.containsKey(key2)) {
                            String radioanswer = new JSONArray(response_string.get(key2)).getJSONObject(0).getString("choice_id");
                            if (response_string != null && response_string.get(key2) != null && radioanswer.equals(value.getString("id"))) {
                                response_text.setText(value.getString("choice"));
                            }
                        }
                    }
                    // "skipped" covers a missing answer, an answer that matched no choice (text
                    // still empty) and the literal "null".
                    if (response_string.get(key2) == null || response_text.getText().equals("") || response_string.get(key2).equals("null")) {
                        response_text.setText("skipped");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    }

                    choicesMapRadio.put(key2, sety);
                } else if (questionTypeId.get(key2).equals("4")) {
                    JSONArray choices = questionList.get(key2).getJSONArray("question");
                    HashMap<String, String> sety = new HashMap<>();
                    for (int x = 0; x < choices.length(); x++) {
                        JSONObject value = choices.getJSONObject(x);
                        sety.put(value.getString("id"), value.getString("choice"));
                        if (response_string.containsKey(key2)) {
                            String radioanswer = new JSONArray(response_string.get(key2)).getJSONObject(0).getString("choice_id");
                            if (response_string != null && response_string.get(key2) != null && radioanswer.equals(value.getString("id"))) {
                                response_text.setText(value.getString("choice"));
                            }
                        }
                    }
                    if (response_text.getText().equals("")) {
                        response_text.setText("skipped");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    }
                    choicesMapDropdown.put(key2, sety);
                } else if (questionTypeId.get(key2).equals("2")) {
                    JSONArray choices = null;
                    choices = questionList.get(key2).getJSONArray("question");
                    if (response_string.get(key2) != null && response_string.containsKey(key2)) {
                        JSONArray mcans = null;
                        mcans = new JSONArray(response_string.get(key2));
                        String[] strArray = new String[mcans.length()];
                        for (int h = 0; h < mcans.length(); h++) {
                            strArray[h] = mcans.getJSONObject(h).getString("choice_id");
                        }
                        HashMap<String, String> sety = new HashMap<>();
                        for (int x = 0; x < choices.length(); x++) {
                            JSONObject value = choices.getJSONObject(x);
                            sety.put(value.getString("id"), value.getString("choice"));
                            String valueid = value.getString("id");
                            if (Arrays.asList(strArray).contains(valueid)) {
                                response_text.setText(response_text.getText() + value.getString("choice") + " , ");

                            }
                        }
                        if (!response_text.getText().equals("")) {
                            // Drops the last three characters, the trailing " , ", so "A , B , "
                            // becomes "A , B".
                            response_text.setText(response_text.getText().subSequence(0, response_text.getText().length() - 3));
                        } else {
                            response_text.setText("skipped");
                            response_text.setTextColor(Color.parseColor("#a0a0a0"));
                        }
                        choicesMapCheckbox.put(key2, sety);
                    }

                } else if (questionTypeId.get(key2).equals("5")) {
                    if (response_string.get(key2) != null && response_string.get(key2).equals("") == false && response_string.get(key2).equals("null") == false) {
                        Integer scale = Integer.valueOf(questionList.get(key2).getJSONObject("question").getString("scale"));
                        // With isNps "1", the stored value is shown minus one, so a stored "8"
                        // appears as "7".
                        if (questionList.get(key2).getJSONObject("question").getString("isNps").equals("1")) {
                            //NPS Value
                            response_text.setText(String.valueOf(Integer.valueOf(response_string.get(key2)) - 1));
                            response_text.setVisibility(View.VISIBLE);
                        } else {
                            String shape = questionList.get(key2).getJSONObject("question").getString("shape");
                            // Shape "3" with scale 2 is shown as yes/no: a stored 1 gives "Yes"
                            // and any other number gives "No".
                            if (shape.equals("3") && scale == 2) {
                                LinearLayout yesno_root = view.findViewById(R.id.yesno_root);
                                yesno_root.setVisibility(View.VISIBLE);
                                if (Integer.valueOf(response_string.get(key2)) == 1) {
                                    response_text.setText("Yes");
                                } else {
                                    response_text.setText("No");
                                }
                            } else {
                                RatingBar star_rating = view.findViewById(R.id.star_rating);
                                // Any other rating sets the stars from the answer through
                                // Utility.tryParse and hides the text line.
                                star_rating.setRating(Utility.tryParse(response_string.get(key2)));
                                star_rating.setVisibility(View.VISIBLE);
                                response_text.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        response_text.setText("skipped");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    }
                } else if (questionTypeId.get(key2).equals("7")) {
                    String use_date = questionList.get(key2).getJSONObject("question").getString("use_date");
                    String use_time = questionList.get(key2).getJSONObject("question").getString("use_time");
                    if (response_string.get(key2) != null && response_string.get(key2).equals("") == false && response_string.get(key2).equals("null") == false) {
                        String strResponse = response_string.get(key2);
                        String dateOutput = "";
                        // Captures each value after dateInput":" up to the next quote, when the
                        // value has no "}" or ",". All dates are added first and then all times,
                        // each followed by a space, so {"dateInput":"d","timeInput":"t"} shows "d
                        // t ".
                        Pattern patternDate = Pattern.compile("dateInput\":\"([^},]*)\"");
                        Matcher matcherDate = patternDate.matcher(strResponse);
                        while (matcherDate.find()) {
                            if (matcherDate.group(1) != null) {
                                System.out.println("dateInput: " + matcherDate.group(1));
                                dateOutput = dateOutput + matcherDate.group(1) + " ";
                            }
                        }
                        Pattern patternTime = Pattern.compile("timeInput\":\"([^},]*)\"");
                        Matcher matcherTime = patternTime.matcher(strResponse);
                        while (matcherTime.find()) {
                            if (matcherTime.group(1) != null) {
                                System.out.println("timeInput: " + matcherTime.group(1));
                                dateOutput = dateOutput + matcherTime.group(1) + " ";
                            }
                        }
                        response_text.setText(dateOutput);
                    } else {
                        response_text.setText("skipped");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    }
                } else if (questionTypeId.get(key2).equals("6")) {
                    JSONArray choices = questionList.get(key2).getJSONArray("question");
                    if (response_string.get(key2) != null) {
                        String strResponse = response_string.get(key2);
                        // Strips brackets and quotes and splits on commas, so ["9","4"] gives ids
                        // 9 and 4, and the row lists choice 9 before choice 4.
                        String stringArray = strResponse.replace("[", "").replace("]", "").replace("\"", "");
                        String rankedIds[] = stringArray.split(",");
                        HashMap<String, String> sety = new HashMap<>();
                        for (int i = 0; i < rankedIds.length; i++) {
                            for (int x = 0; x < choices.length(); x++) {
                                JSONObject value = choices.getJSONObject(x);
                                if (rankedIds[i].equals(value.getString("id"))) {
                                    response_text.setText(response_text.getText() + value.getString("choice") + " , ");
                                }
                            }
                        }
                        if (!response_text.getText().equals("")) {
                            response_text.setText(response_text.getText().subSequence(0, response_text.getText().length() - 3));
                        } else {
                            response_text.setText("skipped");
                            response_text.setTextColor(Color.parseColor("#a0a0a0"));
                        }
                        // The stored map for ranking is always empty, because nothing is added to
                        // it in this branch.
                        choicesMapRanking.put(key2, sety);
                    }
                } else if (questionTypeId.get(key2).equals("11")) {
                    //Personal Information
                    if (response_string.get(key2) != null && response_string.get(key2).equals("") == false && response_string.get(key2).equals("null") == false) {
                        String strResponse = response_string.get(key2);
                        JSONObject personalInfo = new JSONObject(strResponse);
                        if (personalInfo.has("name")) {
                            LinearLayout name_layout = view.findViewById(R.id.name_layout);
                            name_layout.setVisibility(View.VISIBLE);
                            TextView nameTV = view.findViewById(R.id.name);
                            nameTV.setText(personalInfo.getString("name"));
                        }
                        if (personalInfo.has("email")) {
                            LinearLayout email_layout = view.findViewById(R.id.email_layout);
                            email_layout.setVisibility(View.VISIBLE);
                            TextView emailTV = view.findViewById(R.id.email);
                            emailTV.setText(personalInfo.getString("email"));
                        }
                        if (personalInfo.has("phone")) {
                            LinearLayout phone_layout = view.findViewById(R.id.phone_layout);
                            phone_layout.setVisibility(View.VISIBLE);
                            TextView phoneTV = view.findViewById(R.id.phone);
                            // A phone number is shown as calling_code-phone; a phone without
                            // calling_code throws, and the row keeps the fields already set.
                            phoneTV.setText(personalInfo.getString("calling_code") + "-" + personalInfo.getString("phone"));
                        }
                        if (personalInfo.has("date_of_birth")) {
                            LinearLayout dob_layout = view.findViewById(R.id.dob_layout);
                            dob_layout.setVisibility(View.VISIBLE);
                            TextView dob = view.findViewById(R.id.dob);
                            dob.setText(personalInfo.getString("date_of_birth"));
                        }
                        if (personalInfo.has("date_of_anniversary")) {
                            LinearLayout anniversary_layout = view.findViewById(R.id.anniversary_layout);
                            anniversary_layout.setVisibility(View.VISIBLE);
                            TextView anni = view.findViewById(R.id.anniversary);
                            anni.setText(personalInfo.getString("date_of_anniversary"));
                        }
                        response_text.setVisibility(View.GONE);
                    } else {
                        response_text.setText("skipped");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    }
                } else if (questionTypeId.get(key2).equals("8")) {
                    //Image upload
                    if (response_string.get(key2) != null && response_string.get(key2).equals("") == false && response_string.get(key2).equals("null") == false && response_string.get(key2).equals("[]") == false) {
                        String strResponse = response_string.get(key2);
                        JSONArray uploads = new JSONArray(strResponse);
                        JSONObject firstUpload = uploads.getJSONObject(0);
                        String picpath = firstUpload.getString("name");
                        String picurl = Constant.baseUrlWithoutWebservice + "uploads/responses/" + picpath;
                        ImageView pic = view.findViewById(R.id.response_image);
                        // Names ending in jpeg, jpg, png or gif are loaded into the image view;
                        // any other file is shown as an accent-colored link that opens the URL in
                        // a viewer.
                        if (picpath.endsWith(".jpeg") || picpath.endsWith(".jpg") || picpath.endsWith(".png") || picpath.endsWith(".gif")) {
                            pic.setVisibility(View.VISIBLE);
                            Picasso.get().load(picurl).into(pic);
                        } else {
                            response_text.setText(picurl);
                            response_text.setTextColor(getResources().getColor(R.color.colorAccent));
                            final String finalPicurl = picurl;
                            response_text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPicurl));
                                    startActivity(i);
                                }
                            });
                        }
                    } else {
                        response_text.setText("skipped");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            graphRoot.addView(view);
            questionCount++;
        }
    }

    private class Two {
        ImageView imageView;
        String text;

        Two(ImageView viewById, String s) {
            imageView = viewById;
            text = s;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        //deal with response
        super.onActivityResult(requestCode, resultCode, resultData);
        // Handles only request code 9999: it turns the picked document tree into the document URI
        // of its root and resolves a file-system path from it with Utility.getPath.
        if (requestCode == 9999) {
            Uri treeUri;
            // Get Uri from Storage Access Framework.
            Log.i("Test", "Result URI " + resultData.getData());
            Toast.makeText(this, resultData.getData().toString(), Toast.LENGTH_SHORT).show();
            treeUri = resultData.getData();
            Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract
                    .getTreeDocumentId(treeUri));
            String docPath = Utility.getPath(this, docUri);
        }
    }

    private void downloadfromdownloadmanager() {
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(Constant.baseUrlWithoutWebservice + "admin/downloadExcel?surveyform_id=" + StoredSharedpreferences.getInstance(this).getString("survey_form_id_new") + "&userid=" + StoredSharedpreferences.getInstance(this).getString("user_id") + "&from_date=2018-12-21&to_date=2020-12-21");
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        //Restrict the types of networks over which this download may proceed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //Set whether this download may proceed over a roaming connection.
        request.setAllowedOverRoaming(false);
        //Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle("GadgetSaint Downloading " + "Sample.xlsx");
        //Set a description of this download, to be displayed in notifications (if enabled)
        request.setDescription("Downloading " + "Sample.xlsx");
        //Show the download in the Downloads UI and save it to the public Downloads directory
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/GadgetSaint/" + "/" + "Sample.xlsx");

        //Enqueue a new download
        dm.enqueue(request);
        startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
    }


    @Override
    public void getFileFolderNameMethod(final String file_name, final String path) {
        // The callback passes (file name, folder), while getPDFfromServer takes (folder, file
        // name), so the two arguments are swapped here.
        getPDFfromServer(path, file_name);
    }

    public void getPDFfromServer(final String path, final String file_name) {
        // The id is kept in the field so that showDownloadComplete posts its notice under the same
        // id as the "Downloading..." notice posted next.
        notification_id = NotificationID.getID();
        addNotification();
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Asks for the report of the response that is current when the download starts; the body
        // holds the user id and that response's id.
        final JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
            jsonBody.put("response_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = jsonBody.toString();
        // The response body arrives as raw bytes and is copied to path/file_name in chunks of 1024
        // bytes.
        InputStreamRequest request = new InputStreamRequest(Request.Method.POST, Constant.downloadIndividualReportPdf, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                int readByte;
                InputStream inputStream = new ByteArrayInputStream(response);
                try {
                    File myFile = new File(path + File.separator + file_name);
                    // If the file already exists, createNewFile does nothing and FileOutputStream
                    // truncates it, so an earlier download with the same name is overwritten.
                    myFile.createNewFile();
                    OutputStream outputStream = new FileOutputStream(myFile);
                    byte[] buf = new byte[1024];
                    try {
                        while ((readByte = inputStream.read(buf)) != -1) {
                            outputStream.write(buf, 0, readByte);
                        }
                        outputStream.flush();
                        // Runs only after every byte has been written and flushed; an exception
                        // while writing skips the completion notice and the opening of the file.
                        showDownloadComplete(path + File.separator + file_name);
                    } finally {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", error, "utf-8");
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
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Basic " + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP));
                return params;
            }
        };
        /* Instantiate the RequestQueue and add the request to the queue */
        request.setRetryPolicy(new DefaultRetryPolicy(1800000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Same API 16–19 stack choice as in DeleteThisResponse; otherwise a new default queue
        // replaces any earlier one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            HurlStack hurlStack;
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
            requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
        } else {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    /**
     * Posts the user id, the survey form id from preferences and a date range to the Excel
     * endpoint. On any successful reply, whose content is not read, it hands a GET of the Excel
     * URL with the same parameters to DownloadManager, saved under the public Downloads folder.
     */
    public void getExcelfromServer() {
        final AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Loading Survey Form...")
                .setCancelable(false)
                .build();
        progressDialog.show();
        // The survey form id is read from the "survey_form_id_new" preference rather than from
        // this screen's survey_form_id.
        final String survey_form_id_new = StoredSharedpreferences.getInstance(this).getString("survey_form_id_new");
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
            jsonBody.put("surveyform_id", survey_form_id_new);
            jsonBody.put("from_date", "2018-12-21");
            jsonBody.put("to_date", "2020-12-21");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.POST, Constant.downloadExcel, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Process the JSON
                        try {
                            if (!ResponseDetailsActivity.this.isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            // DownloadManager fetches and saves the file outside this app, so only
                            // the enqueue happens here.
                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            // The same form, user and dates as the request above.
                            Uri Download_Uri = Uri.parse(Constant.baseUrlWithoutWebservice + "admin/downloadExcel?surveyform_id=" + survey_form_id_new + "&userid=" + StoredSharedpreferences.getInstance(ResponseDetailsActivity.this).getString("user_id") + "&from_date=2018-12-21&to_date=2020-12-21");
                            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                            //Restrict the types of networks over which this download may proceed.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            //Set whether this download may proceed over a roaming connection.
                            request.setAllowedOverRoaming(false);
                            //Set the title of this download, to be displayed in notifications (if enabled).
                            request.setTitle("GadgetSaint Downloading " + "Sample.xlsx");
                            //Set a description of this download, to be displayed in notifications (if enabled)
                            request.setDescription("Downloading " + "Sample.xlsx");
                            //Show the download in the Downloads UI and save it to the public Downloads directory
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/GadgetSaint/" + "/" + "Sample.xlsx");

                            //Enqueue a new download
                            dm.enqueue(request);
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error in request
                        if (!ResponseDetailsActivity.this.isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Basic " + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP));
                return params;
            }
        };


        // Replaced by the queue chosen in the version branch below before the request is added.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            HurlStack hurlStack;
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
            requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
        } else {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsonObjectReq);


    }

    /**
     * Posts the "Downloading..." notice under notification_id, titled with the response number on
     * screen. From Android O a channel is required; creating a channel whose id already exists
     * does not add a second channel.
     */
    private void addNotification() {
        // Builds the notification and issues it.
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = "ID";
            String CHANNEL_NAME = "Name";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            mNotifyMgr.createNotificationChannel(notificationChannel);
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());
        } else {
            mBuilder = new NotificationCompat.Builder(getApplicationContext());
        }
        // Sets an ID for the notification, so it can be updated
        NotificationCompat.Builder mNotifyBuilder = mBuilder.setSmallIcon(R.drawable.iconfinder_icon97_folder_download_314461).setColor(ContextCompat.getColor(this,R.color.white))
                .setContentTitle("response " + response_number.getText()).setTicker("ticker").setContentText("Downloading...")
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true);
        // Posting under notification_id lets showDownloadComplete replace this notice later.
        mNotifyMgr.notify(notification_id, mNotifyBuilder.build());

    }

    /**
     * Replaces the "Downloading..." notice with a completion notice whose tap opens the file, and
     * also opens the file at once. The type for both comes from the file's extension.
     */
    private void showDownloadComplete(String path) {
        // Builds the notification and issues it.
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = "ID";
            String CHANNEL_NAME = "Name";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            mNotifyMgr.createNotificationChannel(notificationChannel);
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());
        } else {
            mBuilder = new NotificationCompat.Builder(getApplicationContext());
        }

        File myFile = new File(path);
        // The extension is everything after the first dot. "Response_12_34.pdf" gives "pdf", but
        // "a.b.pdf" gives "b.pdf", for which no MIME type is found and mimetype is null.
        String extension = myFile.getName().substring(myFile.getName().indexOf(".") + 1);
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(myFile));
        intent.setDataAndType(Uri.fromFile(myFile), mimetype);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openDownloadedAttachment(this, Uri.fromFile(myFile), mimetype);
        // Request code 0 with no flags; each completion notice asks for the same PendingIntent
        // slot.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // Sets an ID for the notification, so it can be updated
        NotificationCompat.Builder mNotifyBuilder = mBuilder.setSmallIcon(R.drawable.iconfinder_icon97_folder_download_314461).setColor(ContextCompat.getColor(this,R.color.white))
                .setContentTitle("response " + response_number.getText()).setTicker("ticker").setContentText("response downloaded successfully")
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true).setContentIntent(contentIntent);
        // Same id as the "Downloading..." notice, so it replaces that notice.
        mNotifyMgr.notify(notification_id, mNotifyBuilder.build());
    }

    private void openDownloadedAttachment(final Context context, final Uri attachmentUri, final String attachmentMimeType) {
        if (attachmentUri != null) {
            Uri fileUri = null;
            if ("file".equals(attachmentUri.getScheme())) {
                fileUri = FileProvider.getUriForFile(this, "com.valdatra.provider", new File(attachmentUri.getPath()));
            } else {
                fileUri = attachmentUri;
            }

            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(fileUri, attachmentMimeType);
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Unable to open file", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Moves the view from its own width to the right back to its place in 500 ms, so new content
     * comes in from the right. fillAfter keeps the end position; a view not yet laid out has width
     * 0 and does not move.
     */
    public void slideToLeft(View view) {
        TranslateAnimation slide = new TranslateAnimation(view.getWidth(), 0, 0, 0);
        slide.setDuration(500);
        slide.setFillAfter(true);
        view.startAnimation(slide);
    }

    /**
     * Mirror of slideToLeft, starting one width to the left, so content comes in from the left.
     */
    public void slideToRight(View view) {
        TranslateAnimation slide = new TranslateAnimation(-view.getWidth(), 0, 0, 0);
        slide.setDuration(500);
        slide.setFillAfter(true);
        view.startAnimation(slide);
    }
}
