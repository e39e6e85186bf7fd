/*
 * Shows the responses to one survey form for a chosen date range and reloads them whenever the
 * range or the question filter changes. The spinner presets or the custom date pickers set
 * start_date and end_date, and GetGraphData posts them with the user id and form id to
 * Constant.graphReport. On success parse_data orders the form's questions by screen and question
 * number, builds per-question choice and answer maps, and hands the raw response array to
 * drawList, whose rows open ResponseDetailsActivity. The filter screen returns its choices through
 * StoredSharedpreferences, read in onActivityResult before a reload.
 */
package com.valdatra.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;
import com.valdatra.utilities.Utility;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own spinner listener. start_date, end_date and selected_question_ids must all be set
 * before GetGraphData runs, because the request body and parse_data read them.
 */
public class ResponseListActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    TextView noDataAvailable;
    Spinner spinner;
    String survey_form_id;
    String survey_form_name;
    String survey_form_unique_key;
    ListView response_list;
    String admin_id;
    String branch_id;

    ArrayList<String> questionListids;
    /**
     * Raw qquestions object from the last successful load, keyed by question id; parse_data also
     * looks up a clubbed question's parent in it.
     */
    JSONObject qquestion;
    /**
     * Question id to its parsed JSON. parse_data puts into it without clearing it first, and only
     * ids that reach the sort keys are read back.
     */
    LinkedHashMap<String,JSONObject> questionList;
    /**
     * Composite sort key, built in parse_data from screen and question numbers, mapped to the
     * question id that produced it.
     */
    HashMap<Integer,String> tempQuestionIdMultiple;
    /**
     * Question id to question JSON, in ascending sort-key order, so iteration follows the order of
     * the survey screens.
     */
    LinkedHashMap<String,JSONObject> sorted_qquestion;
    /**
     * Sort keys collected for the current load; sorted, then used to fill sorted_qquestion.
     */
    ArrayList<Integer> screen_qno_multiple;

    private Calendar calendar;
    private DatePicker datePicker;
    private TextView dateView1;
    private TextView dateView2;
    private int year;
    private int month;
    private int day;

    LinearLayout dateview;
    String start_date;
    String end_date;
    TextView start_date_view;
    TextView end_date_view;
    LinearLayout share_report;
    ImageView open_filter;
    String urlParameters="";
    HashMap<Integer, String> spinnerMap1 = new HashMap<Integer, String>();

    /**
     * Question id to its question_type_id string ("2" single choice, "3" or "4" multiple choice,
     * "5" scale, per the checks in parse_data).
     */
    HashMap<String, String> questionTypeId;
    /**
     * Question id to an ordered map of choice id to choice text; for scale questions, each scale
     * value maps to itself.
     */
    LinkedHashMap<String,LinkedHashMap<String,String>> choicesMap;
    /**
     * Question id to one answer string per response that answered it, in the order of
     * all_responses.
     */
    HashMap<String, ArrayList<String> > responseMap;
    /**
     * Question filter; "0" keeps every question, otherwise a question is kept when its id occurs
     * within this string.
     */
    String selected_question_ids;
    Boolean exclude_skipped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_response_list);

        // Created once here and cleared at the start of each parse_data, so a reload rebuilds them
        // rather than replacing them.
        questionListids = new ArrayList<>();
        qquestion = new JSONObject();
        questionList = new LinkedHashMap<>();

        tempQuestionIdMultiple = new HashMap<>();
        sorted_qquestion = new LinkedHashMap<>();
        screen_qno_multiple = new ArrayList<>();
        questionTypeId = new HashMap<>();

        choicesMap = new LinkedHashMap<>();
        choicesMap = new LinkedHashMap<String,LinkedHashMap<String,String>>();
        responseMap = new HashMap<String,ArrayList<String>>();

        Intent intent = getIntent();
        // The survey form id is needed by every request, the share link, the filter screen and the
        // detail screen.
        survey_form_id = intent.getStringExtra("survey_form_id");
        survey_form_name = intent.getStringExtra("survey_form_name");
        survey_form_unique_key = intent.getStringExtra("survey_form_unique_key");

        noDataAvailable = (TextView) findViewById(R.id.noDataAvailable);
        dateview = (LinearLayout) findViewById(R.id.dateview);
        share_report = (LinearLayout)findViewById(R.id.share_report);
        open_filter = (ImageView)findViewById(R.id.download_single_response_pdf);

        // The toolbar's back arrow is wired only on Lollipop and later; it closes this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }

        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        // The order of these labels matters, because onActivityResult maps a stored label back to
        // positions 0 to 5 in exactly this order.
        List<String> list = new ArrayList<String>();
        list.add("Last 7 Days");
        list.add("Today");
        list.add("Yesterday");
        list.add("Last 30 Days");
        list.add("Lifetime");
        list.add("Custom");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this , android.R.layout.simple_spinner_item , list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        response_list = (ListView)findViewById(R.id.response_list);

        start_date_view = (TextView)findViewById(R.id.start_date_view);
        end_date_view = (TextView)findViewById(R.id.end_date_view);

        // Shares a plain-text message holding a download link for this form's report; the subject
        // line uses the stored first name.
        share_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                i.putExtra(Intent.EXTRA_SUBJECT,"" + StoredSharedpreferences.getInstance(ResponseListActivity.this).getString("first_name") + "- Please Download response Report." );
                // The form id is also stored under "surveyform_id" before the chooser opens.
                StoredSharedpreferences.getInstance(ResponseListActivity.this).putString("surveyform_id",survey_form_id);
                i.putExtra(Intent.EXTRA_TEXT,"Please download response report for  " + (survey_form_name == null ? "" : survey_form_name.toUpperCase()) + " by clicking on the below link. \n" + Constant.baseUrlWithoutWebservice + "responses/download/" + survey_form_id);
                startActivity(Intent.createChooser(i,"Share Download link."));
            }
        });

        // Opens the filter screen for a result; request code 1 is the one onActivityResult checks.
        open_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoredSharedpreferences.getInstance(ResponseListActivity.this).putString("surveyform_id",survey_form_id);
                Intent intent = new Intent(ResponseListActivity.this , ResponseFilterActivity.class);
                intent.putExtra("survey_form_id",survey_form_id);
                startActivityForResult(intent , 1);
            }
        });

        //Custom ANSWERS event
        Answers.getInstance().logCustom(new CustomEvent("ResponseList"));

    }

    /**
     * A Spinner reports its initial selection after layout, so the first load also runs through
     * here, starting with position 0, "Last 7 Days".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        String selectedValue = parent.getItemAtPosition(position).toString();
        // The custom date row is hidden for every preset and shown again only in the Custom
        // branch.
        dateview.setVisibility(View.GONE);

        if(selectedValue.equals("Today")){

            // Each preset passes day offsets to Utility.getDateString, 0 for the end and 0, 1, 7
            // or 30 for the start.
            start_date = Utility.getDateString(0);
            end_date = Utility.getDateString(0);

        }else if(selectedValue.equals("Yesterday")){

            start_date = Utility.getDateString(1);
            end_date = Utility.getDateString(1);

        }else if(selectedValue.equals("Last 7 Days")){

            start_date = Utility.getDateString(7);
            end_date = Utility.getDateString(0);

        }else if(selectedValue.equals("Last 30 Days")){

            start_date = Utility.getDateString(30);
            end_date = Utility.getDateString(0);

        }else if(selectedValue.equals("Lifetime")){

            // Lifetime uses a fixed early start date and today as the end.
            start_date = "2000-01-01";
            end_date = Utility.getDateString(0);

        }else if(selectedValue.equals("Custom")) {

            dateview.setVisibility(View.VISIBLE);
            start_date_view.setEnabled(true);
            end_date_view.setEnabled(true);

            // Both pickers share this calendar, so each dialog opens on the date last picked in
            // either field.
            final Calendar myCalendar = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                    start_date_view.setText(sdf.format(myCalendar.getTime()));

                    // start_date is read back from the view, so the field and the shown text
                    // always hold the same "yyyy-MM-dd" string.
                    start_date = start_date_view.getText().toString();

                }

            };

            start_date_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DatePickerDialog dialog = new DatePickerDialog(ResponseListActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));

                    // Dates in the future, or after the date shown in the end field, cannot be picked.
                    dialog.getDatePicker().setMaxDate(Math.min(System.currentTimeMillis(), Utility.getDateFromString(end_date_view.getText().toString()).getTime()));
                    dialog.show();

                }
            });

            final DatePickerDialog.OnDateSetListener date_end = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                    end_date_view.setText(sdf.format(myCalendar.getTime()));
                    end_date = end_date_view.getText().toString();

                }

            };

            end_date_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DatePickerDialog dialog = new DatePickerDialog(ResponseListActivity.this, date_end, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));

                    // The end picker cannot go earlier than the date shown in the start field or
                    // later than now.
                    Date tt = Utility.getDateFromString(start_date_view.getText().toString());
                    dialog.getDatePicker().setMinDate(tt.getTime());
                    dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    dialog.show();

                }
            });

            // Custom returns before loading; the request waits until getCustomData is called after
            // the user has picked dates.
            exclude_skipped = StoredSharedpreferences.getInstance(this).getBoolean("exclude_skipped");
            selected_question_ids = "0";
            return;

        }

        exclude_skipped = StoredSharedpreferences.getInstance(this).getBoolean("exclude_skipped");
        selected_question_ids = "0";

        // Shows the preset dates in the date fields, which the custom pickers later read as their
        // bounds.
        start_date_view.setText(start_date);
        end_date_view.setText(end_date);

        GetGraphData();

    }

    /**
     * Takes a View so it can act as a click handler; it reloads with whatever start_date and
     * end_date currently hold.
     */
    public void getCustomData(View view){

        GetGraphData();

    }

    /**
     * Falls back to a window starting seven days back and ending today, resets the question filter
     * and reloads.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

        spinner.setSelection(2);

        start_date = Utility.getDateString(7);
        end_date = Utility.getDateString(0);


        exclude_skipped = StoredSharedpreferences.getInstance(this).getBoolean("exclude_skipped");
        selected_question_ids = "0";

        start_date_view.setText(start_date);
        end_date_view.setText(end_date);

        GetGraphData();
    }

    /**
     * The list shows the raw response array, one row per element, through ResponseListAdapter.
     */
    void drawList(final JSONArray rData) {

        // Adapter over the JSON responses
        final ResponseListAdapter adapter = new ResponseListAdapter(this, rData);
        response_list.setAdapter(adapter);

        // Click event for single list row
        response_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /**
             * Launching new activity on selecting single List Item
             * */
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                // getting values from selected ListItem
                JSONObject res = (JSONObject) adapter.getItem(position);

                // response_id carries the row's list position, not a field of the response JSON;
                // the full response goes across as a JSON string.
                Intent in = new Intent(ResponseListActivity.this, ResponseDetailsActivity.class);
                // sending data to new activity
                in.putExtra("response_json", String.valueOf(res));
                in.putExtra("survey_form_id", survey_form_id);
                in.putExtra("response_id", String.valueOf(position));

                startActivity(in);

            }
        });

    }

    //region GetGraphData

    public void GetGraphData() {

        // A non-cancelable progress dialog blocks the screen until a response or error arrives;
        // both listeners dismiss it.
        final AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Loading...")
                .setCancelable(false)
                .build();

        progressDialog.show();
        try {

            // On SDK versions above 19 the default Volley queue is used; for 16 to 19 a separate
            // queue is built below.
            RequestQueue requestQueue = Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(this) : null;

            // The body sends the stored user id, the form id and the date range, both dates as
            // "yyyy-MM-dd" strings.
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
            jsonBody.put("survey_form_id", survey_form_id);
            jsonBody.put("from_date", start_date);
            jsonBody.put("to_date", end_date);
            final String requestBody = jsonBody.toString();

            // getBody is overridden below, so the bytes sent are requestBody encoded as UTF-8
            // rather than the request's own serialisation.
            JsonObjectRequest stringRequest1 = new JsonObjectRequest(Request.Method.POST, Constant.graphReport, jsonBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    // The dialog is dismissed only while the activity is still live, since
                    // dismissing a dialog of a finishing activity can throw.
                    if (!isFinishing() && progressDialog!=null)
                        progressDialog.dismiss();

                    try {

                        // A true status leads to parse_data; a missing status or data key throws
                        // JSONException, caught below, and leaves the list unchanged.
                        if(response.getBoolean("status") == true){

                            parse_data(response.getJSONObject("data"));

                        }else{

                            // On a false status the list is emptied, the no-data label shown and
                            // the server's msg displayed.
                            response_list.setAdapter(null);
                            noDataAvailable.setVisibility(View.VISIBLE);
                            Toast.makeText(ResponseListActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged; the list keeps whatever it showed before.
                    Log.e("VOLLEY", error.toString());

                    if (!isFinishing() && progressDialog!=null)
                        progressDialog.dismiss();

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
                        // The body is decoded with the charset named in the response headers, and
                        // the cache headers are kept with the result.
                        String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                        return Response.success(new JSONObject(responseString), HttpHeaderParser.parseCacheHeaders(response));

                    } catch (UnsupportedEncodingException e) {
                        // Encoding and JSON failures become ParseError, which Volley delivers to
                        // the error listener.
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();
                    String credentials = Constant.api_credentials;
                    // Builds an HTTP Basic header from Constant.api_credentials; NO_WRAP keeps the
                    // Base64 text on one line, as a header value needs.
                    String auth = "Basic "
                            + Base64.encodeToString(credentials.getBytes(),
                            Base64.NO_WRAP);
                    params.put("Authorization", auth);
                    return params;

                }

                @Override
                public String getBodyContentType() {

                    return "application/json; charset=utf-8";
                }
            };

            // Each attempt may take 20000 ms; retry rethrows the error, so a failed attempt goes
            // straight to the error listener with no second try.
            stringRequest1.setRetryPolicy(new RetryPolicy() {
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

            RequestQueue requestQueue2;
            // On SDK 16 to 19 the queue uses a HurlStack with TLSSocketFactory; if that factory
            // cannot be built, a plain HurlStack is used instead.
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19) {
                HurlStack hurlStack;
                try {
                    hurlStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e2) {
                    e2.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    hurlStack = new HurlStack();
                } catch (NoSuchAlgorithmException e2) {
                    e2.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    hurlStack = new HurlStack();
                }

                requestQueue2 = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            } else {
                requestQueue2 = requestQueue;
            }

            // The queue serves this one request and is stopped once it has finished.
            Utility.stopWhenFinished(requestQueue2);
            // Adding the request starts the network call; the listeners above run on the main
            // thread when it completes.
            requestQueue2.add(stringRequest1);

        } catch (Exception e) {
        }

    }

    //endregion

    //region parse JSON data

    private void parse_data(JSONObject response) throws JSONException{

        // Clears the per-load collections so nothing from a previous range remains;
        // selected_question_ids must be non-null, since it is read below.
        questionListids.clear();
        screen_qno_multiple.clear();
        tempQuestionIdMultiple.clear();
        sorted_qquestion.clear();
        tempQuestionIdMultiple.clear();
        choicesMap.clear();
        questionTypeId.clear();
        responseMap.clear();

        //region questions

        qquestion = response.getJSONObject("qquestions");
        Iterator QsIds = qquestion.keys();

        while(QsIds.hasNext()) {

            String key = (String)QsIds.next();

            // With the filter "0" every question is kept; otherwise a question is kept only when
            // its id occurs in the filter string.
            if(selected_question_ids.equals("0") || selected_question_ids.contains(key)) {
                try {

                    questionList.put(key , new JSONObject(qquestion.getString(key)));

                    JSONObject temp_qquestion = new JSONObject(qquestion.getString(key));
                    // Sort key is screen_no times 1000000 plus question_no, e.g. screen 2,
                    // question 5 gives 2000005.
                    Integer screen_qno =  Integer.valueOf(temp_qquestion.getString("screen_no")) * 1000000 + Integer.valueOf(temp_qquestion.getString("question_no"));

                    // A clubbed question sorts under its parent's screen, e.g. parent screen 3,
                    // own screen 1, question 4 gives 3000000 + 10000 + 4 = 3010004.
                    if (!temp_qquestion.getString("clubbing_parent_qqid").equals("0")) {
                        JSONObject tempQ = qquestion.getJSONObject(temp_qquestion.getString("clubbing_parent_qqid"));
                        screen_qno = Integer.valueOf(tempQ.getString("screen_no")) * 1000000 +
                                Integer.valueOf(temp_qquestion.getString("screen_no")) * 10000 +
                                Integer.valueOf(temp_qquestion.getString("question_no"));
                    }

                    // A key already taken is moved up by 100, e.g. a second 2000005 becomes
                    // 2000105, so both questions stay in the ordering.
                    if (tempQuestionIdMultiple.containsKey(screen_qno)) {
                        screen_qno += 100;
                    }

                    screen_qno_multiple.add(screen_qno);
                    tempQuestionIdMultiple.put(screen_qno, key);

                } catch (Exception e) {
                    // A question whose numbers or parent cannot be read is shown as a toast and
                    // left out of the ordering.
                    Toast.makeText(ResponseListActivity.this, e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }

        }

        // Sorting the integer keys and walking them in order fills sorted_qquestion by screen,
        // then question number.
        Collections.sort(screen_qno_multiple);
        int i = 0;
        while (i < screen_qno_multiple.size()) {
            sorted_qquestion.put(tempQuestionIdMultiple.get(screen_qno_multiple.get(i)), questionList.get(tempQuestionIdMultiple.get(screen_qno_multiple.get(i))));
            i++;
        }

        //endregion

        for(Map.Entry<String, JSONObject> entry : sorted_qquestion.entrySet()){

            String key = entry.getKey();
            // questionListids ends up holding the kept question ids in the same sorted order.
            questionListids.add(key);

                try {

                    questionTypeId.put(key,sorted_qquestion.get(key).getString("question_type_id"));

                    // For single-choice questions the "question" array holds objects with id and
                    // choice, turned into a choice id to text map.
                    if(questionTypeId.get(key).equals("2")) { //IF single choice  - MCQ
                        JSONArray choices = sorted_qquestion.get(key).getJSONArray("question");
                        LinkedHashMap<String, String> choicesList = new LinkedHashMap<>();
                        for (int j = 0; j < choices.length(); j++) {
                            JSONObject c = choices.getJSONObject(j);
                            String choice_id = c.getString("id");
                            String choice = c.getString("choice");
                            choicesList.put(choice_id, choice);
                        }

                        choicesMap.put(key, choicesList);
                    }

                    // Multiple-choice types 3 and 4 use the same array shape and give the same
                    // kind of map.
                    if(questionTypeId.get(key).equals("3") || questionTypeId.get(key).equals("4")){ //If multiple Choice
                        JSONArray choices = sorted_qquestion.get(key).getJSONArray("question");
                        LinkedHashMap<String,String> choicesList = new LinkedHashMap<>();
                        for(int j=0; j< choices.length(); j++){
                            JSONObject c = choices.getJSONObject(j);
                            String choice_id = c.getString("id");
                            String choice = c.getString("choice");
                            choicesList.put(choice_id,choice);
                        }

                        choicesMap.put(key, choicesList);
                    }

                    // For scale questions "question" is an object whose scale string sets the
                    // range, e.g. "5" gives keys "1" to "5" mapped to themselves.
                    if(questionTypeId.get(key).equals("5")){ //If Scale
                        String scale = sorted_qquestion.get(key).getJSONObject("question").getString("scale");
                        LinkedHashMap<String,String> choicesList = new LinkedHashMap<>();
                        for(int j=1;j<=Integer.valueOf(scale);j++){
                            choicesList.put(String.valueOf(j),String.valueOf(j));
                        }
                        choicesMap.put(key,choicesList);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

        }

        JSONArray all_responses = null;

        //region Responses

        if(response.has("surveyrespones")){

            // The misspelled "surveyrespones" key is the one read from the server data; its
            // absence means no responses in range.
            JSONObject surveyResponses = response.getJSONObject("surveyrespones");

            all_responses = surveyResponses.getJSONArray("all_responses");
            // The full response array is also stored in preferences under "all_responses".
            StoredSharedpreferences.getInstance(this).putString("all_responses",all_responses.toString());
            String key="";

            for(int p=0;p<all_responses.length();p++) {

                //region GET Response

                String rawResponse = all_responses.getJSONObject(p).getString("raw_response");
                // A response whose raw_response is empty or "[]" adds nothing to responseMap but
                // still appears in the list.
                if(!rawResponse.equals("") && !rawResponse.equals("[]")) {
                    JSONObject response_data = new JSONObject(rawResponse);
                    Iterator RData = response_data.keys();
                    while (RData.hasNext()) {

                        // raw_response is itself a JSON string, whose keys are question ids and
                        // whose values are that question's answer.
                        key = (String) RData.next();

                        if (response_data.getString(key) != null && !response_data.getString(key).equals("[]")) {

                            // Choice types 2, 3 and 4 are decoded as choice objects; any other
                            // key, including ids missing from questionTypeId because the filter
                            // dropped them, takes the text branch.
                            if ( questionTypeId.get(key) != null && (questionTypeId.get(key).equals("2") || questionTypeId.get(key).equals("3") || questionTypeId.get(key).equals("4"))) {

                                //If MCQ
                                try {

                                    ArrayList<String> qresponseList = new ArrayList<>();

                                    // The existing list for this question is fetched; it is null
                                    // the first time a key appears, and is then replaced by a new
                                    // list below.
                                    if (responseMap.size() > 0) {
                                        qresponseList = responseMap.get(key);
                                    }

                                    // Choice ids are joined with commas, e.g.
                                    // [{"choice_id":"12"},{"choice_id":"15"}] gives "12,15,"
                                    // before Utility.removeLastChar trims it.
                                    JSONArray choicesResponses = new JSONArray(response_data.getString(key));
                                    String resp = "";
                                    for (int resd = 0; resd < choicesResponses.length(); resd++) {
                                        resp = resp + choicesResponses.getJSONObject(resd).getString("choice_id") + ",";
                                    }

                                    resp = Utility.removeLastChar(resp);

                                    if (qresponseList == null || qresponseList.size() == 0) {
                                        qresponseList = new ArrayList<>();
                                        qresponseList.add(resp);
                                    } else {
                                        qresponseList.add(resp);
                                    }

                                    responseMap.put(key, qresponseList);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else { //if not MCQ

                                // Same accumulation as the choice branch, so each question
                                // collects one string per response that answered it.
                                ArrayList<String> qresponseList = new ArrayList<>();
                                if (responseMap.size() > 0) {
                                    qresponseList = responseMap.get(key);
                                }

                                if (qresponseList == null || qresponseList.size() == 0) {
                                    qresponseList = new ArrayList<>();
                                    // Brackets and double quotes are stripped from the answer
                                    // text, e.g. ["Yes"] is stored as Yes.
                                    qresponseList.add(response_data.getString(key).replace("[", "").replace("]", "").replace("\"", ""));
                                } else {
                                    qresponseList.add(response_data.getString(key).replace("[", "").replace("]", "").replace("\"", ""));
                                }

                                try {
                                    responseMap.put(key, qresponseList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    }
                }

                //endregion

            }

            // The list is drawn from the raw all_responses array, not from responseMap.
            noDataAvailable.setVisibility(View.GONE);
            drawList(all_responses);


        }else {

            // Without the responses key the list is emptied and the no-data label and a toast are
            // shown.
            response_list.setAdapter(null);
            noDataAvailable.setVisibility(View.VISIBLE);
            Toast.makeText(ResponseListActivity.this, "No responses available in selected date range", Toast.LENGTH_SHORT).show();
        }

    //endregion
    }


    /**
     * Opens the admin download URL for this form's report in whatever app handles ACTION_VIEW.
     */
    public void download_report(View view) {

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.baseUrlWithoutWebservice + "admin/responses/download/" + survey_form_id)));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 marks a return from the filter screen; values are read only when it
        // finished with RESULT_OK.
        if (requestCode == 1) {

            if(resultCode == RESULT_OK){

                // The filter screen hands over its dates, skip flag and question ids through
                // StoredSharedpreferences, not through the result Intent.
                start_date = StoredSharedpreferences.getInstance(ResponseListActivity.this).getString("start_date");
                end_date = StoredSharedpreferences.getInstance(ResponseListActivity.this).getString("end_date");

                start_date_view.setText(start_date);
                end_date_view.setText(end_date);

                exclude_skipped = StoredSharedpreferences.getInstance(ResponseListActivity.this).getBoolean("exclude_skipped");
                selected_question_ids = StoredSharedpreferences.getInstance(ResponseListActivity.this).getString("selected_question_ids");

                // Reloads with the filter values before the spinner is realigned below.
                GetGraphData();

                // Changing the spinner position here fires onItemSelected, which applies that
                // preset's dates and sets the question filter back to "0".
                String selectedDate = StoredSharedpreferences.getInstance(ResponseListActivity.this).getString("date_range_selected");


                if(selectedDate.equals("Last 7 Days")){

                    spinner.setSelection(0);

                }else if(selectedDate.equals("Today")){

                    spinner.setSelection(1);

                }else if(selectedDate.equals("Yesterday")){

                    spinner.setSelection(2);

                }else if(selectedDate.equals("Last 30 Days")){

                    spinner.setSelection(3);

                }else if(selectedDate.equals("Lifetime")){

                    spinner.setSelection(4);

                }else if(selectedDate.equals("Custom")){

                    spinner.setSelection(5);

                }

            }

        }

    }


}
