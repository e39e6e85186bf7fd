/*
 * Shows one survey response in full, given a response id passed as an intent extra, and lets the
 * user delete that response or save it as a PDF. onCreate sets up the views and calls
 * GetThisResponse, whose reply goes to parse_data. parse_data orders the questions by screen and
 * question number, then inflates one row per question into graphRoot and renders the answer
 * according to the question type. Saving the PDF starts with a folder dialog, whose callback
 * getFileFolderNameMethod calls getPDFfromServer; that method posts a progress notification,
 * writes the returned bytes into the chosen folder, then replaces the notification and opens the
 * file. Each Volley request here is a POST with a Basic Authorization header, and on API 16 to 19
 * it goes through a queue built on TLSSocketFactory.
 */
package com.valdatra.activities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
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
import android.view.MenuInflater;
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

public class IndivResDetlFrmNotifActivity extends AppCompatActivity implements CustomInterface {

    /**
     * Screen size in density-independent pixels, set in onCreate by dividing the pixel size by the
     * display density; for example, 1080 pixels at density 3.0 gives 360.
     */
    float dpHeight=0,dpWidth=0;
    DisplayMetrics displayMetrics;
    /**
     * Every question that passed the filter in parse_data, keyed by question id and holding its
     * parsed JSON; rows read question_text and the choice lists from here.
     */
    LinkedHashMap<String,JSONObject> questionList;
    JSONObject qquestion ;
    HashMap<String,String> questionText;
    /**
     * Question id to type code as a string; parse_data clears and refills it, then branches on it
     * for each row ("0" is a dash, "1" is text, up to "11" for contact details).
     */
    HashMap<String,String> questionTypeId;

    boolean   first = true;

    JSONArray surveyforms;
    /**
     * Choice id to choice text for each question id; the radio, dropdown, checkbox and ranking
     * branches of parse_data fill these only for questions that have an answer.
     */
    HashMap<String, HashMap<String,String>> choicesMapRadio ;
    HashMap<String, HashMap<String,String>> choicesMapDropdown ;
    HashMap<String, HashMap<String,String>> choicesMapCheckbox ;
    HashMap<String, HashMap<String,String>> choicesMapRanking ;
    /**
     * Question ids in the order their rows were added; parse_data clears and rebuilds it on each
     * call.
     */
    ArrayList<String> questionListids;
    JSONObject response_json;
    /**
     * Answer text keyed by question id, copied from the response's raw_response; a question with
     * no entry here counts as unanswered.
     */
    HashMap<String, String> response_string;
    TextView response_number;
    /**
     * Filled from the server reply in GetThisResponse and sent back to the list screen after a
     * delete, so it is null if a delete finishes before that reply has arrived.
     */
    String survey_form_id;
    ResponseListAdapter adapter;
    Toolbar toolbar = null;
    LinearLayout graphRoot;
    /**
     * Used only by getPDFfromServer; the other requests build their own local queues.
     */
    RequestQueue requestQueue;
    /**
     * Numeric sort keys, one for each kept question; parse_data sorts them to get the display
     * order.
     */
    ArrayList<Integer> screen_qno_multiple;
    /**
     * Question id to question JSON, inserted in sorted key order so that iterating it follows the
     * display order.
     */
    LinkedHashMap<String,JSONObject> sorted_qquestion;
    /**
     * Sort key back to question id; parse_data also checks it to find keys that are already taken.
     */
    HashMap<Integer,String> tempQuestionIdMultiple;
    List<Integer> colors;
    String response_id;
    /**
     * "0" means no filter; any other value keeps only the questions whose id appears somewhere
     * inside this string.
     */
    String selected_question_ids;
    /**
     * Points at this activity and is given to the folder dialog, so the dialog can call
     * getFileFolderNameMethod once a folder is chosen.
     */
    private CustomInterface callback;
    ImageView download_single_response_pdf;
    TextView total_responses;
    JSONArray all_responses;
    /**
     * Shared by addNotification and showDownloadComplete, so the finished notice replaces the
     * "Downloading..." one rather than adding a second.
     */
    int notification_id=0;
    String id;
    /**
     * Gives each row its number shown to the user; it starts at zero and goes up by one for each
     * row added.
     */
    int questionCount = 0;



    /**
     * Reads the response id, creates the collections that parse_data fills, sets up the toolbar
     * and the PDF button, and then starts the fetch as its last step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_details_notification);


        // A thread policy that permits everything, so disk and network work done on the main
        // thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // This id goes into every request body and into the PDF file name.
        response_id     = getIntent().getStringExtra("response_id");
        tempQuestionIdMultiple = new HashMap<>();
        sorted_qquestion = new LinkedHashMap<>();
        screen_qno_multiple = new ArrayList<>();
        graphRoot = findViewById(R.id.graphRoot);
        questionListids = new ArrayList<>();
        callback = this;

        questionText = new HashMap<>();
        qquestion = new JSONObject();
        questionList = new LinkedHashMap<>();
        questionTypeId = new HashMap<>();
        surveyforms = new JSONArray();
        choicesMapRadio = new HashMap<>();
        choicesMapDropdown = new HashMap<>();
        choicesMapCheckbox = new HashMap<>();
        choicesMapRanking = new HashMap<>();
        response_string = new HashMap<>();
        response_number = findViewById(R.id.response_number);
        total_responses = findViewById(R.id.total_responses);
        download_single_response_pdf = findViewById(R.id.download_single_response_pdf);


        displayMetrics = this.getResources().getDisplayMetrics();
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        // Setting this to "0" before GetThisResponse runs means parse_data keeps every question.
        selected_question_ids = "0";
        Answers.getInstance().logCustom(new CustomEvent("ResponseInDetail"));

        // The toolbar is only looked up on Lollipop and later; below that it stays null, which is
        // why the title code further down checks for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The count after the slash comes from this adapter, which is built from all_responses.
        adapter = new ResponseListAdapter(IndivResDetlFrmNotifActivity.this, all_responses);
        total_responses.setText(" / "+String.valueOf(adapter.getCount()));

        if(toolbar!=null) {
            // The title uses whatever text response_number holds at this point, which is read
            // before any response data has loaded.
            toolbar.setTitle("Response " + response_number.getText().toString());
        }

        // Builds a file name such as "Response_12_34.pdf" for form 12 and response 34, then opens
        // the folder dialog; the chosen folder comes back through getFileFolderNameMethod.
        download_single_response_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CreateFolderSelectionDialog create_dialog;
                String filename =  "Response_"+StoredSharedpreferences.getInstance(IndivResDetlFrmNotifActivity.this).getString("survey_form_id_new")+"_"+response_id+".pdf";
                create_dialog = CreateFolderSelectionDialog.newInstance(IndivResDetlFrmNotifActivity.this, callback, filename);

                create_dialog.show(getSupportFragmentManager(), "create_survey_bottom_bheet_fragment");


            }
        });

        // Runs last so that all the maps and views that its reply fills already exist.
        GetThisResponse();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.clear_this_response, menu);
        return true;
    }

    /**
     * Only the delete item is handled here; any other item is passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.delete_this_responses:

                DeleteThisResponse();
                return true;

        }
        return super.onContextItemSelected(item);
    }

    /**
     * Posts response_id and user_id to the delete endpoint behind a progress dialog that the user
     * cannot cancel. On success it returns to the response list; a false status shows the server's
     * msg instead.
     */
    public void DeleteThisResponse()
    {
        AlertDialog progressDialog = new SpotsDialog.Builder().setContext(this).setMessage("Deleting this response.. please wait...").setCancelable(false).build();

        progressDialog.show();
        try {

            // A default queue is built only above API 19; on 16 to 19 the branch below builds its
            // own queue over TLS instead.
            RequestQueue requestQueue = Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(this) : null;

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("response_id", response_id);
            jsonParams.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));

            final String requestBody = jsonParams.toString();

            // Sends jsonParams as the body; the getBody override below sends the same JSON text
            // encoded as UTF-8.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constant.delete_individual_response, jsonParams,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Dismisses the dialog only while the activity is still alive, because
                            // dismissing it after the window is gone can throw.
                            if (!IndivResDetlFrmNotifActivity.this.isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            try {
                                // The list screen is started with CLEAR_TOP, so a copy already on
                                // the back stack comes forward and the screens above it close.
                                // finish then removes this screen so that Back cannot return to a
                                // deleted response.
                                if (response.getBoolean("status")) {

                                    Intent intent = new Intent(IndivResDetlFrmNotifActivity.this, ResponseListActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("survey_form_id", survey_form_id);
                                    startActivity(intent);
                                    finish();
                                    Toast.makeText(IndivResDetlFrmNotifActivity.this, "Deleted successfully", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(IndivResDetlFrmNotifActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // Errors are only logged and the dialog closed; the user gets no message.
                    Log.e("VOLLEY", error.toString());

                    if (!IndivResDetlFrmNotifActivity.this.isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
            ) {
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
                protected com.android.volley.Response<JSONObject> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                        return com.android.volley.Response.success(new JSONObject(jsonString),
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return com.android.volley.Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return com.android.volley.Response.error(new ParseError(je));
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    String auth = "Basic "
                            + Base64.encodeToString(Constant.api_credentials.getBytes(),
                            Base64.NO_WRAP);
                    params.put("Authorization", auth);

                    return params;

                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            // Each attempt gets 20 seconds, and retry rethrows the error at once, so a timeout or
            // failure goes to the error listener instead of being sent again.
            jsonObjReq.setRetryPolicy(new RetryPolicy() {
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
            });
            // On API 16 to 19 the queue uses TLSSocketFactory; if that factory cannot be created,
            // it falls back to a plain HurlStack, and the failure is only logged.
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

                RequestQueue requestQueuex = Volley.newRequestQueue(this, (HttpStack) hurlStack);
                Utility.stopWhenFinished(requestQueuex);
                requestQueuex.add(jsonObjReq);
            } else {
                // The queue made above serves this one request and is stopped once it has finished.
                RequestQueue requestQueuex = requestQueue;
                Utility.stopWhenFinished(requestQueuex);
                requestQueuex.add(jsonObjReq);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts response_id and user_id to the individual response endpoint and passes the parsed
     * answers and question definitions to parse_data, which builds the rows on screen.
     */
    public void GetThisResponse() {
        AlertDialog progressDialog = new SpotsDialog.Builder().setContext(this).setMessage("Getting response details...").setCancelable(false).build();

        progressDialog.show();
        try {

            RequestQueue requestQueue = Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(this) : null;

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("response_id", response_id);
            jsonParams.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));

            final String requestBody = jsonParams.toString();  //Single Response

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constant.individual_response, jsonParams,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if (!IndivResDetlFrmNotifActivity.this.isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            try {
                                if (response.getBoolean("status")) {

                                    JSONObject res_data = response.getJSONObject("data");
                                    JSONObject res_response = res_data.getJSONObject("response");
                                    String raw_response = res_response.getString("raw_response");
                                    // optString gives an empty string when surveyform_id is
                                    // missing, whereas the other fields here throw and end the
                                    // parse.
                                    survey_form_id = res_response.optString("surveyform_id");

                                    // An empty raw_response or "[]" becomes an empty object, so
                                    // each question is shown with no answer; any other text must
                                    // be a JSON object, or the JSONException stops the rows from
                                    // being built.
                                    JSONObject response_data = (raw_response.equals("") || raw_response.equals("[]")) ? new JSONObject() : new JSONObject(raw_response);
                                    // parse_data reads each entry with getString, which returns
                                    // the text of either a nested object or a string value, so
                                    // both forms parse.
                                    JSONObject questions = res_data.getJSONObject("qquestions");

                                    parse_data(response_data, questions);

                                } else {
                                    Toast.makeText(IndivResDetlFrmNotifActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    Log.e("VOLLEY", error.toString());

                    if (!IndivResDetlFrmNotifActivity.this.isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
            ) {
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
                protected com.android.volley.Response<JSONObject> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                        return com.android.volley.Response.success(new JSONObject(jsonString),
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return com.android.volley.Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return com.android.volley.Response.error(new ParseError(je));
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    String auth = "Basic "
                            + Base64.encodeToString(Constant.api_credentials.getBytes(),
                            Base64.NO_WRAP);
                    params.put("Authorization", auth);

                    return params;

                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            jsonObjReq.setRetryPolicy(new RetryPolicy() {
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
            });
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

                RequestQueue requestQueuex = Volley.newRequestQueue(this, (HttpStack) hurlStack);
                Utility.stopWhenFinished(requestQueuex);
                requestQueuex.add(jsonObjReq);
            } else {
                // The queue made above serves this one request and is stopped once it has finished.
                RequestQueue requestQueuex = requestQueue;
                Utility.stopWhenFinished(requestQueuex);
                requestQueuex.add(jsonObjReq);
            }
        } catch (Exception e) {
        }
    }



    /**
     * Builds the whole answer list in three passes. First it copies the answers into
     * response_string and gives each kept question a sort key. Then it sorts the keys and rebuilds
     * the questions in that order. Last it inflates one response_layout row per question into
     * graphRoot, shaped by its type code.
     */
    private void parse_data(JSONObject response_data, JSONObject questions) throws JSONException {

        questionListids.clear();
        screen_qno_multiple.clear();
        tempQuestionIdMultiple.clear();
        sorted_qquestion.clear();
        tempQuestionIdMultiple.clear();
        questionTypeId.clear();

        // Each answer is stored as its text: nested arrays or objects become their JSON text and
        // are parsed again later by the type branches.
        for (Iterator<String> iter = response_data.keys(); iter.hasNext(); ) {
            String key = iter.next();
            String value = response_data.getString(key);
            response_string.put(key,value);
        }

        for (Iterator<String> iter = questions.keys(); iter.hasNext(); ) {
            String firstkey = iter.next();

            // With the default "0" every question passes; otherwise the id must occur inside
            // selected_question_ids.
            if(selected_question_ids.equals("0") || selected_question_ids.contains(firstkey)){

                try {

                    // Kept before the key is worked out, so a question whose key fails below stays
                    // in questionList but never gets a row.
                    questionList.put(firstkey,new JSONObject(questions.getString(firstkey)));


                    JSONObject jsonObject = new JSONObject(questions.getString(firstkey));

                    // The key puts screen number above question number; screen 2, question 5 gives
                    // 2000005, which sorts after every question on screen 1.
                    Integer screen_qno =  (Integer.valueOf(jsonObject.getString("screen_no"))*1000000) + Integer.valueOf(jsonObject.getString("question_no"));


                    // A clubbed question sorts under its parent's screen. With a parent on screen
                    // 3 and the child's screen_no 1 and question_no 4, the key is 3000000 + 10000
                    // + 4 = 3010004, which places it after the parent's own questions numbered
                    // below 10000.
                    if(!jsonObject.getString("clubbing_parent_qqid").equals("0")) {
                        JSONObject clubbingParent = questions.getJSONObject(jsonObject.getString("clubbing_parent_qqid"));

                        screen_qno = (Integer.valueOf(clubbingParent.getString("screen_no")) * 1000000) + (Integer.valueOf(jsonObject.getString("screen_no")) * 10000) + (Integer.valueOf(jsonObject.getString("question_no")));

                    }

                    // A key that is already taken is moved up by 100, so a second question with
                    // key 2000005 becomes 2000105 and keeps its own row.
                    if(tempQuestionIdMultiple.containsKey(screen_qno)){
                        screen_qno = screen_qno + 100;
                    }
                    screen_qno_multiple.add(screen_qno);

                    tempQuestionIdMultiple.put(screen_qno,firstkey);


                }catch (Exception e){

                }


            }
        }

        // Ascending order gives screen order first and question order within each screen.
        Collections.sort(screen_qno_multiple);

        for (int i = 0; i < screen_qno_multiple.size(); i++) {

            // Inserting in sorted order into the LinkedHashMap is what fixes the row order for the
            // loop below.
            sorted_qquestion.put(tempQuestionIdMultiple.get(screen_qno_multiple.get(i)),questionList.get(tempQuestionIdMultiple.get(screen_qno_multiple.get(i))));

        }

        for (Map.Entry<String, JSONObject> entry : sorted_qquestion.entrySet()) {
            String key = entry.getKey();

            questionListids.add(key);

            // Inflated with no parent, so the layout is only attached to the screen by the addView
            // call at the end of the loop.
            View view1 = getLayoutInflater().inflate(R.layout.response_layout, null);
            TextView question_text = (TextView) view1.findViewById(R.id.questionText);
            final TextView response_text = (TextView) view1.findViewById(R.id.response_text);
            LinearLayout choices = view1.findViewById(R.id.choicesroot);

            try {

                questionTypeId.put(key, sorted_qquestion.get(key).getString("question_type_id"));
                // Numbering continues from questionCount, so the first row is "1. " followed by
                // the question text.
                question_text.setText((questionCount+1)+". " + questionList.get(key).getString("question_text"));

                if (questionTypeId.get(key).equals("0")) {

                   // Type "0" has no answer to show, so the row shows a dash.
                   response_text.setText("-");

                } else if (questionTypeId.get(key).equals("1")) { // Question Text Type

                    // A missing answer, an empty string or the literal text "null" all show as
                    // "skipped" in grey.
                    if (response_string.get(key) == null || response_string.get(key).equals("") || response_string.get(key).equals("null")) {
                        response_text.setText("skipped");
                        response_text.setTextColor(Color.parseColor("#A0A0A0"));
                    } else {
                        if (response_string.get(key) != null) {
                            response_text.setText(response_string.get(key));
                        }
                    }

                } else if (questionTypeId.get(key).equals("2")) { // Question Checkbox Type

                    // The checkbox answer is a JSON array of objects that each have a choice_id;
                    // the choices are listed in the question's own order, not the order they were
                    // picked.
                    JSONArray Question = questionList.get(key).getJSONArray("question");

                    if (response_string.get(key) != null) {

                        JSONArray Result = new JSONArray(response_string.get(key));
                        String[] Result_list_temp = new String[Result.length()];

                        for (int i = 0; i < Result.length(); i++) {
                            Result_list_temp[i] = Result.getJSONObject(i).getString("choice_id");
                        }
                        HashMap<String, String> choicesMap1 = new HashMap<String, String>();

                        for (int i = 0; i < Question.length(); i++) {


                            JSONObject questionObject = Question.getJSONObject(i);
                            choicesMap1.put(questionObject.getString("id"), questionObject.getString("choice"));
                            String not_skipped = questionObject.getString("id");

                            // For example, choices "Red" and "Blue" both picked add up to "Red ,
                            // Blue , " over the loop.
                            if(Arrays.asList(Result_list_temp).contains(not_skipped)){

                                response_text.setText(response_text.getText()+ questionObject.getString("choice") + " , ");
                            }
                        }

                        if(!response_text.getText().equals("")){

                            // Cuts off the trailing " , " (three characters), so "Red , Blue , "
                            // becomes "Red , Blue".
                            response_text.setText(response_text.getText().subSequence(0,response_text.getText().length()-3));

                        }else{
                            response_text.setText("skipped");
                            response_text.setTextColor(Color.parseColor("#a0a0a0"));
                        }

                        choicesMapCheckbox.put(key, choicesMap1);
                    }



                } else if (questionTypeId.get(key).equals("3")) { // Question Radio Type

                    // Only the choice_id of the first answer element is used, and the answer array
                    // is parsed again on each pass of the loop; the row shows the text of the
                    // matching choice.
                    JSONArray Question = questionList.get(key).getJSONArray("question");

                    if (response_string.get(key) != null) {

                        HashMap<String, String> choicesMap1 = new HashMap<String, String>();

                        for (int i = 0; i < Question.length(); i++) {

                            JSONObject questionObject = Question.getJSONObject(i);
                            choicesMap1.put(questionObject.getString("id"), questionObject.getString("choice"));
                            JSONArray res = new JSONArray(response_string.get(key));
                            String id = res.getJSONObject(0).getString("choice_id");
                            if ((response_string != null && response_string.get(key) != null) && id.equals(questionObject.getString("id"))) {

                                response_text.setText(questionObject.getString("choice"));

                            }

                        }


                        // Shows "skipped" when no choice matched the stored id.
                        if ((response_string.get(key) == null || response_text.getText().equals("") || response_string.get(key).equals("null"))) {
                            response_text.setText("skipped");
                            response_text.setTextColor(Color.parseColor("#a0a0a0"));
                        }

                        choicesMapRadio.put(key, choicesMap1);

                    }

                } else if (questionTypeId.get(key).equals("4")) { // Question DropDown Type

                    // Dropdown answers have the same shape as radio answers: the first element's
                    // choice_id picks the choice text to show.
                    JSONArray Question = questionList.get(key).getJSONArray("question");

                    if (response_string.get(key) != null) {

                        HashMap<String, String> choicesMap1 = new HashMap<String, String>();

                        for (int i = 0; i < Question.length(); i++) {

                            JSONObject questionObject = Question.getJSONObject(i);
                            choicesMap1.put(questionObject.getString("id"), questionObject.getString("choice"));



                            JSONArray res = new JSONArray(response_string.get(key));

                            String id = res.getJSONObject(0).getString("choice_id");

                            if ((response_string != null && response_string.get(key) != null) && id.equals(questionObject.getString("id"))) {

                                response_text.setText(questionObject.getString("choice"));
                            }

                        }

                        if ((response_text.getText().equals(""))) {
                            response_text.setText("skipped");
                            response_text.setTextColor(Color.parseColor("#a0a0a0"));
                        }

                        choicesMapDropdown.put(key, choicesMap1);

                    }

                } else if (questionTypeId.get(key).equals("5")) { // Question Rating Type

                    // An answer that is missing, empty or the literal "null" shows "skipped";
                    // anything else must parse as an integer in the branches below.
                    if (response_string.get(key) == null || response_string.get(key).equals("") || response_string.get(key).equals("null")) {
                        response_text.setText("skipped");
                        response_text.setTextColor(Color.parseColor("#A0A0A0"));
                    } else {
                        if (response_string.get(key) != null) {
                            // NPS answers are stored one above the value shown, so a stored 8
                            // displays as 7. A yes/no rating (shape "3", scale 2) shows Yes for a
                            // stored 1 and No otherwise. Other ratings fill the star bar, and the
                            // text row is hidden.
                            if (questionList.get(key).getJSONObject("question").getString("isNps").equals("1")) {

                                int rating_value = Integer.valueOf(response_string.get(key));
                                String rating_string = String.valueOf((rating_value - 1));


                                response_text.setText(rating_string);
                                response_text.setVisibility(View.VISIBLE);

                            } else if (questionList.get(key).getJSONObject("question").getString("shape").equals("3") && Integer.valueOf(questionList.get(key).getJSONObject("question").getString("scale")) == 2) {
                                view1.findViewById(R.id.yesno_root).setVisibility(View.VISIBLE);
                                response_text.setText(Integer.valueOf(response_string.get(key)) == 1 ? "Yes" : "No");
                            } else {
                                RatingBar ratingBar = (RatingBar) view1.findViewById(R.id.star_rating);
                                int rating_value = Integer.valueOf(response_string.get(key));

                                // The stored number is used directly as the count of filled stars.
                                ratingBar.setRating(rating_value);
                                ratingBar.setVisibility(View.VISIBLE);
                                response_text.setVisibility(View.GONE);

                            }
                        }


                    }

                } else if (questionTypeId.get(key).equals("6")) { // Question Range Drag or drop

                    // The ranking answer is a JSON array of choice ids in ranked order.
                    JSONArray Question = questionList.get(key).getJSONArray("question");

                    if (response_string.get(key) != null) {

                        // Removing the brackets and quotes and splitting on commas turns
                        // ["12","7"] into "12" and "7", and the choice texts are then joined in
                        // that ranked order.
                        String res = response_string.get(key).replace("[", "").replace("]", "").replace("\"", "");
                        String[] results = res.split(",");


                        HashMap<String, String> choicesMap1 = new HashMap<String, String>();

                        for (int i = 0; i < results.length; i++) {

                            for (int j = 0; j < Question.length(); j++) {
                                JSONObject questionObject = Question.getJSONObject(j);

                                if (results[i].equals(questionObject.getString("id"))) {

                                    response_text.setText(response_text.getText()+ questionObject.getString("choice") + " , ");

                                }

                            }



                        }

                        if(!response_text.getText().equals("")){
                            // Cuts off the trailing " , " in the same way as the checkbox branch.
                            response_text.setText(response_text.getText().subSequence(0,response_text.getText().length()-3));
                        }else{
                            response_text.setText("skipped");
                            response_text.setTextColor(Color.parseColor("#a0a0a0"));

                        }

                        choicesMapRanking.put(key, choicesMap1);
                    }

                } else if (questionTypeId.get(key).equals("7")) {  // Question Date time Type

                    // Both flags are read with getString, so a question that lacks use_date or
                    // use_time throws here and ends this row's parse.
                    JSONObject question_select = questionList.get(key).getJSONObject("question");
                    String use_date = question_select.getString("use_date");
                    String use_time = question_select.getString("use_time");

                    if (response_string.get(key) == null || response_string.get(key).equals("") || response_string.get(key).equals("null")) {
                        response_text.setText("skipped");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    } else {
                        if (response_string.get(key) != null) {

                            String result = "";

                            String str = response_string.get(key);

                            // Picks out each dateInput value, and then each timeInput value, from
                            // the raw answer text; an answer of the form
                            // {"dateInput":"D","timeInput":"T"} is shown as "D T ", with a
                            // trailing space.
                            Pattern pattern = Pattern.compile("dateInput\":\"([^},]*)\"");

                            Matcher m = pattern.matcher(str);

                            while (m.find()) {
                                if (m.group(1) == null) {

                                } else {
                                    System.out.println("dateInput: " + m.group(1));
                                    result = result + m.group(1) + " ";

                                }
                            }

                            pattern = Pattern.compile("timeInput\":\"([^},]*)\"");
                            m = pattern.matcher(str);
                            while (m.find()) {
                                if (m.group(1) == null) {

                                } else {
                                    System.out.println("timeInput: " + m.group(1));
                                    result = result + m.group(1) + " ";

                                }
                            }
                            response_text.setText(result);
                        }
                    }

                } else if (questionTypeId.get(key).equals("8")) { // Question Image Type


                    // "[]" also counts as skipped here, because an empty upload list has no file
                    // name to show.
                    if (response_string.get(key) == null || response_string.get(key).equals("") || response_string.get(key).equals("null") || response_string.get(key).equals("[]")) {
                        response_text.setText("skipped");
                        response_text.setTextColor(Color.parseColor("#a0a0a0"));
                    } else {
                        if (response_string.get(key) != null) {
                            JSONArray question_image = new JSONArray(response_string.get(key));

                            // Only the first uploaded file is shown, and its name is appended to
                            // the server's uploads/responses path.
                            String value = question_image.getJSONObject(0).getString("name");

                            final String url = Constant.baseUrlWithoutWebservice + "uploads/responses/" + value;
                            ImageView response_image = (ImageView) view1.findViewById(R.id.response_image);
                            // Lower-case image endings are loaded into the image view with
                            // Picasso; any other file is shown as its URL, which opens in a
                            // browser when tapped. The check is case-sensitive, so ".JPG" takes
                            // the link path.
                            if (value.endsWith(".jpeg") || value.endsWith(".jpg") || value.endsWith(".png") || value.endsWith(".gif")) {
                                response_image.setVisibility(View.VISIBLE);
                                Picasso.get().load(url).into(response_image);
                            } else {
                                response_text.setText(url);
                                response_text.setTextColor(getResources().getColor(R.color.colorAccent));
                                response_text.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(browserIntent);

                                    }
                                });
                            }
                        }


                    }

                } else if (questionTypeId.get(key).equals("11")) { // Question Contact Details Type


                    if (response_string.get(key) == null || response_string.get(key).equals("") || response_string.get(key).equals("null")) {
                        response_text.setText("skipped");
                        response_text.setTextColor(Color.parseColor("#A0A0A0"));
                    } else {
                        if (response_string.get(key) != null) {
                            // The contact answer is a JSON object; each field that is present
                            // makes its own row visible, and the plain answer text is hidden.
                            JSONObject contact = new JSONObject(response_string.get(key));
                            LinearLayout nameLayout = (LinearLayout) view1.findViewById(R.id.name_layout);
                            LinearLayout emailLayout = (LinearLayout) view1.findViewById(R.id.email_layout);
                            LinearLayout phoneLayout = (LinearLayout) view1.findViewById(R.id.phone_layout);
                            LinearLayout dobLayout = (LinearLayout) view1.findViewById(R.id.dob_layout);
                            LinearLayout anniversaryLayout = (LinearLayout) view1.findViewById(R.id.anniversary_layout);
                            if (contact.has("name")) {

                                nameLayout.setVisibility(View.VISIBLE);
                                TextView name = (TextView) view1.findViewById(R.id.name);
                                name.setText(contact.getString("name"));
                            }

                            if (contact.has("email")) {

                                emailLayout.setVisibility(View.VISIBLE);
                                TextView email = (TextView) view1.findViewById(R.id.email);
                                email.setText(contact.getString("email"));
                            }

                            if (contact.has("phone")) {
                                phoneLayout.setVisibility(View.VISIBLE);
                                TextView phone = (TextView) view1.findViewById(R.id.phone);
                                // Shows calling_code and phone joined by a hyphen, so a phone
                                // without a calling_code throws and the rest of the contact fields
                                // are not shown.
                                phone.setText(contact.getString("calling_code") + "-" + contact.getString("phone"));

                            }

                            if (contact.has("date_of_birth")) {

                                dobLayout.setVisibility(View.VISIBLE);
                                TextView dob = (TextView) view1.findViewById(R.id.dob);
                                dob.setText(contact.getString("date_of_birth"));
                            }

                            if (contact.has("date_of_anniversary")) {

                                anniversaryLayout.setVisibility(View.VISIBLE);
                                TextView anniversary = (TextView) view1.findViewById(R.id.anniversary);
                                anniversary.setText(contact.getString("date_of_anniversary"));
                            }
                            response_text.setVisibility(View.GONE);


                        }
                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Each row is added whether or not its answer parsed, so the numbering stays gapless.
            graphRoot.addView(view1);

            questionCount++;
        }


    }




    /**
     * Handles request code 9999, a picked folder tree: the tree URI is turned into a document URI
     * for its root and then into a file path with Utility.getPath.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == 9999) {

            if (resultData != null) {
                Log.i("Test", "Result URI " + resultData.getData());
                // Shows the picked folder's URI in a toast.
                Toast.makeText(IndivResDetlFrmNotifActivity.this,resultData.getData().toString(),Toast.LENGTH_SHORT).show();

                Uri treeUri = resultData.getData();

                Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));

                String str  =  Utility.getPath(IndivResDetlFrmNotifActivity.this, docUri);

            }
        }
    }

    /**
     * Has the system DownloadManager fetch the spreadsheet export for the saved form and user over
     * a fixed date range, into a subfolder of the public Downloads folder, using Wi-Fi or mobile
     * data but not while roaming, and then opens the system downloads screen.
     */
    private void downloadfromdownloadmanager(){
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(Constant.baseUrlWithoutWebservice + "admin/downloadExcel?surveyform_id=" + StoredSharedpreferences.getInstance(this).getString("survey_form_id_new") + "&userid=" + StoredSharedpreferences.getInstance(this).getString("user_id") + "&from_date=2018-12-21&to_date=2020-12-21");
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(
                "GadgetSaint Downloading " + "Sample.xlsx")
                .setDescription("Downloading " + "Sample.xlsx")
                .setVisibleInDownloadsUi(true)
                .setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        "/GadgetSaint/" + "/" + "Sample.xlsx");
        dm.enqueue(request);
        startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
    }

    /**
     * Called by the folder dialog with the chosen name and folder; note that the arguments are
     * passed to getPDFfromServer in the order path, then name.
     */
    @Override
    public void getFileFolderNameMethod(String file_name,String path) {

        getPDFfromServer(path,file_name);

    }


    /**
     * Fetches the PDF for this response and writes it to path/file_name. Each call takes a fresh
     * notification id, so several downloads in a row each get their own notification pair.
     */
    public void getPDFfromServer(final String path, final String file_name) {

        notification_id = NotificationID.getID();

        addNotification();

        if(requestQueue==null) {
            requestQueue = Volley.newRequestQueue(IndivResDetlFrmNotifActivity.this);
        }
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userid", StoredSharedpreferences.getInstance(IndivResDetlFrmNotifActivity.this).getString("user_id"));
            jsonParams.put("response_id", response_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String requestBody = jsonParams.toString();

        // The listener receives the raw response body as bytes, not parsed JSON.
        InputStreamRequest inputStreamVolleyRequest = new InputStreamRequest(Request.Method.POST, com.valdatra.utilities.Constant.downloadIndividualReportPdf,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {

                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");

                        InputStream is = new ByteArrayInputStream(response);
                        File file = null;
                        OutputStream os = null;
                        try {
                            // createNewFile leaves an existing file in place, and FileOutputStream
                            // then overwrites its contents.
                            file = new File(path + java.io.File.separator + file_name);
                            file.createNewFile();
                            os = new FileOutputStream(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the file cannot be created or opened, it returns here and the
                            // "Downloading..." notification stays as it is.
                            return;
                        }
                        try {

                            // Copies the bytes from memory to the file 1024 bytes at a time; a
                            // 2500-byte PDF takes three reads of 1024, 1024 and 452 bytes.
                            byte[] buffer = new byte[1024];
                            int bytesRead;

                            while ((bytesRead = is.read(buffer)) != -1) {
                                os.write(buffer, 0, bytesRead);
                            }
                            os.flush();
                            // Only a copy that got to the end is reported as finished.
                            showDownloadComplete(path+ File.separator + file_name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Close the stream.
                            try {
                                // os is never null here, because a failure to open it returned
                                // earlier.
                                os.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        //process error
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", e, "utf-8");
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
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();

                String auth = "Basic "
                        + Base64.encodeToString(Constant.api_credentials.getBytes(),
                        Base64.NO_WRAP);
                params.put("Authorization", auth);

                return params;
            }

        };

        // 1800000 ms is 30 minutes per attempt, which leaves room for a large PDF; the default
        // retry count and backoff still apply.
        int socketTimeout = 1800000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        inputStreamVolleyRequest.setRetryPolicy(policy);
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

            // Add the request to the RequestQueue.
            requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            requestQueue.add(inputStreamVolleyRequest);
        }else{
            // A new default queue is assigned to the field on each call above API 19.
            requestQueue = Volley.newRequestQueue(IndivResDetlFrmNotifActivity.this);
            // Add the request to the RequestQueue.
            requestQueue.add(inputStreamVolleyRequest);
        }

    }


    /**
     * Posts the form id, user id and a fixed date range to the export endpoint, and when any reply
     * arrives, queues a DownloadManager download of the spreadsheet into the public Downloads
     * folder.
     */
    public void getExcelfromServer() {

        final AlertDialog progressDialog = new SpotsDialog.Builder().setContext(IndivResDetlFrmNotifActivity.this).setMessage("Loading Survey Form...").setCancelable(false).build();

        progressDialog.show();
        // Read once and used both for the POST body and for the download URL built in the reply.
        String surveyFormId = StoredSharedpreferences.getInstance(IndivResDetlFrmNotifActivity.this).getString("survey_form_id_new");


        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userid", StoredSharedpreferences.getInstance(IndivResDetlFrmNotifActivity.this).getString("user_id"));
            jsonParams.put("surveyform_id", surveyFormId);
            jsonParams.put("from_date", "2018-12-21");
            jsonParams.put("to_date", "2020-12-21");
        } catch (Exception e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,Constant.downloadExcel,jsonParams, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(!IndivResDetlFrmNotifActivity.this.isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                try {
                    // The reply's content is not read; any successful reply starts the download,
                    // and an error while queueing it is ignored.
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    // The same form, user and dates as the request above.
                    Uri downloadUri = Uri.parse(Constant.baseUrlWithoutWebservice + "admin/downloadExcel?surveyform_id=" + surveyFormId + "&userid=" + StoredSharedpreferences.getInstance(IndivResDetlFrmNotifActivity.this).getString("user_id") + "&from_date=2018-12-21&to_date=2020-12-21");
                    DownloadManager.Request request = new DownloadManager.Request(
                            downloadUri);
                    request.setAllowedNetworkTypes(
                            DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE)
                            .setAllowedOverRoaming(false).setTitle(
                            "GadgetSaint Downloading " + "Sample.xlsx")
                            .setDescription("Downloading " + "Sample.xlsx")
                            .setVisibleInDownloadsUi(true)
                            .setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS,
                                    "/GadgetSaint/" + "/" + "Sample.xlsx");
                    dm.enqueue(request);
                }catch (Exception e){

                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!IndivResDetlFrmNotifActivity.this.isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                String auth = "Basic "
                        + android.util.Base64.encodeToString(Constant.api_credentials.getBytes(),
                        android.util.Base64.NO_WRAP);

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", auth);
                return headers;
            }

        };
        RequestQueue queue = Volley.newRequestQueue(IndivResDetlFrmNotifActivity.this);

        // 20 seconds per attempt, with the default retry count and backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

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

            RequestQueue queue1 = Volley.newRequestQueue(IndivResDetlFrmNotifActivity.this, (HttpStack) hurlStack);
            queue1.add(jsonObjectRequest);
        }else{
            RequestQueue queue1 = Volley.newRequestQueue(this);
            queue1.add(jsonObjectRequest);
        }
    }

    /**
     * Shows a "Downloading..." notice under notification_id, so it must run after getPDFfromServer
     * sets the id.
     */
    private void addNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, notifications need a channel; creating one with an id that
            // already exists does not make a second channel.
            String CHANNEL_ID = "ID";
            String CHANNEL_NAME = "Name";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

            notificationManager.createNotificationChannel(mChannel);
            // The id of the channel.
            String id = mChannel.getId();

            builder = new NotificationCompat.Builder(getApplicationContext(), id);

        }else {

            builder = new NotificationCompat.Builder(getApplicationContext());
        }

        builder.setSmallIcon(R.drawable.iconfinder_icon97_folder_download_314461)
                .setColor(ContextCompat.getColor(this, R.color.white))
                .setContentTitle("response "+response_id)
                .setTicker("ticker")
                .setContentText("Downloading...")
                .setDefaults(Notification.DEFAULT_ALL) // sound vibrator
                .setAutoCancel(true);

        notificationManager.notify(notification_id, builder.build());
    }


    /**
     * Replaces the progress notice with a "downloaded" one that opens the file when tapped, and
     * also opens the file right away.
     */
    private void showDownloadComplete(String path) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "ID";
            String CHANNEL_NAME = "Name";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

            notificationManager.createNotificationChannel(mChannel);
            // The id of the channel.
            String id = mChannel.getId();

            builder = new NotificationCompat.Builder(getApplicationContext(), id);

        }else {

            builder = new NotificationCompat.Builder(getApplicationContext());
        }

        File file = new File(path);
        String mimetype = "";
        // The extension is everything after the first dot, so "Response_12_34.pdf" gives "pdf"; a
        // name such as "a.b.pdf" gives "b.pdf", and the MIME lookup then returns null.
        String extension = file.getName().substring(file.getName().indexOf(".") + 1);
        mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent install = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        install.setDataAndType(Uri.fromFile(file), mimetype);
        install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Opens the file at once through a FileProvider content URI, apart from the notification's
        // own intent.
        openDownloadedAttachment(this, Uri.fromFile(file), mimetype);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, install, 0);

        builder.setSmallIcon(R.drawable.iconfinder_icon97_folder_download_314461)
                .setColor(ContextCompat.getColor(this, R.color.white))
                .setContentTitle("response "+response_id)
                .setTicker("ticker")
                .setContentText("response downloaded successfully")
                .setDefaults(Notification.DEFAULT_ALL) // sound vibrator
                .setAutoCancel(true).setContentIntent(pIntent);

        // Reusing notification_id replaces the "Downloading..." notice from addNotification.
        notificationManager.notify(notification_id, builder.build());

    }

    /**
     * Opens a file in another app; a null URI does nothing, and if no app can handle the MIME type
     * a toast is shown.
     */
    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {

            if ("file".equals(attachmentUri.getScheme())) {
                attachmentUri = FileProvider.getUriForFile(this, "com.valdatra.provider", new java.io.File(attachmentUri.getPath()));
            }

            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // setFlags replaces any earlier flags; the read grant is what lets the other app open
            // the content URI.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Unable to open file", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Slides the view in from its own width to the right of its place over 500 ms; setFillAfter
     * keeps it where the animation ends.
     */
    public void slideToLeft(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                view.getWidth(),                 // fromXDelta
                0,                 // toXDelta
                0,  // fromYDelta
                0);                // toYDelta
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * The same slide as slideToLeft but mirrored: the view enters from its own width to the left
     * and moves right into place.
     */
    public void slideToRight(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                -view.getWidth(),                 // fromXDelta
                0,                 // toXDelta
                0,  // fromYDelta
                0);
        animate.setDuration(500) ;
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Pairs an image view with a string in one holder.
     */
    private class Two{
        ImageView imageView;
        String text;
        Two(ImageView imageView, String text) {
            this.imageView = imageView;
            this.text = text;
        }
    }
}
