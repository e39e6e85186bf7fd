/*
 * Fetches one survey form's responses for a chosen date range and draws a card for each answered
 * question: a bar chart for type 2, a pie chart with per-choice counts and percentages for types
 * 3, 4 and plain 5, or a gauge with detractor, passive and promoter rows when a type-5 question
 * has isNps set to "1". A spinner pick, a custom date pair or a result from ResponseFilterActivity
 * sets start_date, end_date, exclude_skipped and selected_question_ids, then calls GetGraphData,
 * which POSTs the dates with Volley. On success parse_data refills the shared maps (sorted
 * questions, choices, collected answers) and then calls drawGraph, which reads only those maps, so
 * they must be complete before it runs. The question filter and the skipped-answer rule are
 * applied on the device, not sent to the server.
 */
package com.valdatra.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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
import com.github.anastr.speedviewlib.SpeedView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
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
import java.util.Arrays;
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

public class GraphReportSingleForm extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Screen size in density-independent units, set in onCreate from DisplayMetrics; drawGraph
     * uses them to size each bar chart.
     */
    float dpHeight = 0;
    float dpWidth = 0;
    /**
     * Starts as "0" in onCreate and is then replaced by the "survey_form_id" intent extra; it is
     * sent with every fetch and written to preferences before sharing or filtering.
     */
    String survey_form_id;
    String survey_form_name;
    String survey_form_unique_key;
    boolean first = true;
    /**
     * The server's "qquestions" object keyed by question id; parse_data also reads clubbing
     * parents from it by id.
     */
    JSONObject qquestion;
    LinearLayout graphRoot;
    /**
     * Question ids in display order, built in the same order as sorted_qquestion's keys, so index
     * i in drawGraph names the i-th sorted question.
     */
    ArrayList<String> questionListids;
    /**
     * Counts only the cards actually added to graphRoot; it supplies the "1. ", "2. " numbers on
     * the question titles.
     */
    int questionCount = 0;
    HashMap<String, String> questionText;
    /**
     * Parsed question JSON keyed by id; parse_data fills it and reads it back only through ids
     * found in tempQuestionIdMultiple.
     */
    LinkedHashMap<String, JSONObject> questionList;
    /**
     * Maps each numeric sort key built in parse_data to its question id; a key that is already
     * present gets 100 added before it is stored.
     */
    HashMap<Integer, String> tempQuestionIdMultiple;
    /**
     * Question JSON in ascending sort-key order; LinkedHashMap keeps that insertion order for
     * drawGraph.
     */
    LinkedHashMap<String, JSONObject> sorted_qquestion;
    /**
     * The numeric sort keys, sorted ascending before sorted_qquestion is built from them.
     */
    ArrayList<Integer> screen_qno_multiple;
    /**
     * Question id to its question_type_id string; only "2", "3", "4" and "5" get choices and can
     * be drawn.
     */
    HashMap<String, String> questionTypeId;
    JSONArray surveyforms;
    /**
     * Question id to an ordered map of choice id to label; for type 5 both key and label are the
     * numbers "1" up to the scale, which also fixes row, bar and slice order.
     */
    LinkedHashMap<String,LinkedHashMap<String,String>> choicesMap;
    HashMap<String,String> scaleMap;
    /**
     * Question id to one entry per stored response, each a comma-joined string of choice ids such
     * as "7,9", or "" for an empty answer.
     */
    HashMap<String,ArrayList<String>> responseMap;
    /**
     * Shown when a fetch fails, returns status false, or brings no "surveyrespones"; hidden when
     * cards are drawn.
     */
    LinearLayout noDataAvailable;
    /**
     * The start/end date row, visible only while "Custom" is the spinner choice.
     */
    LinearLayout dateview;
    /**
     * One colour per choice position; the same list colours both the legend squares (by
     * colorpicker) and the chart bars or slices, so legend and chart line up.
     */
    List<Integer> colors;
    /**
     * Date strings sent as from_date and to_date; "Lifetime" uses the fixed start "2000-01-01" and
     * the custom pickers write yyyy-MM-dd.
     */
    String start_date;
    String end_date;
    Spinner spinner;
    TextView start_date_view,end_date_view;
    ImageView open_filter,share_graph_report;
    /**
     * Read from preferences before each fetch; when true, empty (skipped) answers are taken out of
     * the percentage total for types 3 to 5.
     */
    Boolean exclude_skipped;
    /**
     * "0" keeps every question; otherwise a comma-separated id list such as "12,15", and
     * parse_data keeps only exact matches.
     */
    String selected_question_ids;
    DisplayMetrics displayMetrics;
    /**
     * Spinner index that onActivityResult is about to select, so onItemSelected can ignore that
     * one callback; -1 means nothing to ignore.
     */
    int filterPosition = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_report_single_form);
        graphRoot = findViewById(R.id.graphRoot);
        // Every collection is created here so the clear calls in parse_data and the lookups in
        // drawGraph never meet a null field.
        questionListids = new ArrayList<>();
        questionText = new HashMap<>();
        qquestion  = new JSONObject();
        questionList = new LinkedHashMap<>();
        tempQuestionIdMultiple = new HashMap<>();
        sorted_qquestion = new LinkedHashMap<>();
        screen_qno_multiple = new ArrayList<>();
        questionTypeId = new HashMap<>();
        surveyforms = new JSONArray();
        choicesMap = new LinkedHashMap<>();
        scaleMap = new HashMap<>();
        responseMap = new HashMap<>();
        survey_form_id = "0";
        noDataAvailable = findViewById(R.id.noDataAvailable);
        dateview = findViewById(R.id.dateview);
        share_graph_report= (ImageView) findViewById(R.id.share_graph_report);
        // The share icon sends a text link to the report through the system chooser.
        share_graph_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_graph_report(v);
            }
        });
        // The view with id download_single_response_pdf opens the filter screen and waits for its
        // result.
        open_filter= (ImageView) findViewById(R.id.download_single_response_pdf);
        open_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_filter(v);
            }
        });

        spinner = findViewById(R.id.spinner);
        // The listener is attached before the adapter; once laid out, the spinner reports its
        // initial selection (index 0, "Last 7 Days"), and that callback runs the first fetch.
        spinner.setOnItemSelectedListener(this);
        // This label order is repeated in onActivityResult's indexOf list and its setSelection
        // calls, so all three must change together.
        List<String> categories = new ArrayList<>();
        categories.add("Last 7 Days");
        categories.add("Today");
        categories.add("Yesterday");
        categories.add("Last 30 Days");
        categories.add("Lifetime");
        categories.add("Custom");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, categories);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        //Color Setup;
        colors = new ArrayList<>();
        // Seventy-six colour resources in fixed order; the k-th drawn choice of a card uses
        // colors.get(k).
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color1));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color2));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color3));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color4));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color5));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color6));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color7));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color8));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color9));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color10));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color11));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color12));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color13));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color14));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color15));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color16));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color17));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color18));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color19));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color20));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color21));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color22));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color23));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color24));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color25));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color26));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color27));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color28));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color29));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color30));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color31));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color32));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color33));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color34));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color35));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color36));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color37));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color38));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color39));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color40));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color41));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color42));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color43));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color44));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color45));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color46));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color47));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color48));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color49));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color50));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color51));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color52));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color53));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color54));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color55));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color56));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color57));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color58));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color59));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color60));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color61));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color62));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color63));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color64));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color65));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color66));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color67));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color68));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color69));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color70));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color71));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color72));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color73));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color74));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color75));
        colors.add(ContextCompat.getColor(GraphReportSingleForm.this,R.color.color76));

        //OtherSetup
        displayMetrics = getResources().getDisplayMetrics();
        // Pixels divided by density give dp; for example 1080 px wide at density 3.0 gives dpWidth
        // 360.
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, which would replace the "0" set
        // above.
        survey_form_id = intent.getStringExtra("survey_form_id");
        survey_form_name = intent.getStringExtra("survey_form_name");
        survey_form_unique_key = intent.getStringExtra("survey_form_unique_key");
        // Logs a "GraphReport" custom event with Answers each time the screen is created.
        Answers.getInstance().logCustom(new CustomEvent("GraphReport"));
        //Back Button visible
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            // The toolbar's navigation icon closes the screen; this listener is only attached on
            // Lollipop and later.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }
        // These views are looked up here because the date listeners and every fetch path write the
        // chosen dates into them.
        start_date_view = (TextView) findViewById(R.id.start_date_view);
        end_date_view = (TextView) findViewById(R.id.end_date_view);
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // Ignores the selection made by onActivityResult so the filter's dates and question list
        // are not overwritten; the reset below makes the next real pick of any position take
        // effect.
        if (position == filterPosition) return;
        filterPosition = -1;
        // Branches compare the label text, so it must match the strings added in onCreate exactly.
        String item=parentView.getItemAtPosition(position).toString();
        // Hidden first and shown again only in the "Custom" branch.
        dateview.setVisibility(View.GONE);
        if(item.equals("Today")){
            // Each preset passes offsets to Utility.getDateString: 0 and 0 for Today, 1 and 1 for
            // Yesterday, 7 and 0 for Last 7 Days, 30 and 0 for Last 30 Days.
            start_date = Utility.getDateString(0);
            end_date = Utility.getDateString(0);
        }else if(item.equals("Yesterday")){
            start_date = Utility.getDateString(1);
            end_date = Utility.getDateString(1);
        }
        else if(item.equals("Last 7 Days")){
            start_date = Utility.getDateString(7);
            end_date = Utility.getDateString(0);
        }else if(item.equals("Last 30 Days")){
            start_date = Utility.getDateString(30);
            end_date = Utility.getDateString(0);
        }else if(item.equals("Lifetime")){
            // Lifetime uses a fixed early start and offset 0 for the end.
            start_date = "2000-01-01";
            end_date = Utility.getDateString(0);
        }else if(item.equals("Custom")){
            // "Custom" does not fetch here: it shows the date row, wires both pickers and returns,
            // leaving the fetch to getCustomData.
            dateview.setVisibility(View.VISIBLE);
            start_date_view.setEnabled(true);
            end_date_view.setEnabled(true);
            // One Calendar serves both pickers, so each dialog opens on whichever date was picked
            // last in either one.
            final Calendar myCalendar = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                @Override public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // Locale.US keeps the digits ASCII whatever the device language, matching the
                    // yyyy-MM-dd form sent to the server.
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                    start_date_view.setText(sdf.format(myCalendar.getTime()));
                    // start_date is read back from the view, so the view text and the request
                    // always agree.
                    start_date = start_date_view.getText().toString();
                }};
            // The start picker opens on the shared calendar date and cannot go past the current
            // time.
            start_date_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Dialog
                    DatePickerDialog d = new DatePickerDialog(GraphReportSingleForm.this,date,
                            myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    //Disable Future Case
                    d.getDatePicker().setMaxDate(System.currentTimeMillis());
                    d.show();
                }

            });
            // Mirrors the start listener but writes end_date; it shares the same Calendar
            // instance.
            final DatePickerDialog.OnDateSetListener date_end = new DatePickerDialog.OnDateSetListener() {
                @Override public void onDateSet(DatePicker view, int year, int month,
                                                int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, month);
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
                    //Create Instance and set upper and lower limit
                    DatePickerDialog d = new DatePickerDialog(GraphReportSingleForm.this,date_end,
                            myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));

                    // The lower bound comes from start_date_view's text, which until a new start
                    // is picked still holds the previous range's start, so the end date cannot
                    // precede it.
                    Date dt= Utility.getDateFromString(start_date_view.getText().toString());
                    //Disable Previous Case
                    d.getDatePicker().setMinDate(dt.getTime());

                    //Disable Future Case
                    d.getDatePicker().setMaxDate(System.currentTimeMillis());
                    d.show();
                }});
            // The custom path resets the question filter to all and rereads exclude_skipped before
            // returning, just as the other branches do before their fetch.
            exclude_skipped = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getBoolean("exclude_skipped");
            selected_question_ids = "0";
            return;
        }
        // Any new date range drops a question subset chosen earlier in the filter screen.
        exclude_skipped = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getBoolean("exclude_skipped");
        selected_question_ids = "0";
        // Shows the preset range in the date views, which the end picker later reads as its
        // minimum.
        start_date_view.setText(start_date);
        end_date_view.setText(end_date);
        GetGraphData();
    }

    /**
     * Takes a View so it can serve as a click handler; it fetches with whatever start_date and
     * end_date the custom pickers left.
     */
    public void getCustomData(View v){
        GetGraphData();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Selects index 2 and sets offsets 7 and 0 before fetching; moving to a new index also
        // triggers onItemSelected for it.
        spinner.setSelection(2);
        start_date = Utility.getDateString(7);
        end_date = Utility.getDateString(0);
        exclude_skipped = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getBoolean("exclude_skipped");
        selected_question_ids = "0";
        start_date_view.setText(start_date);
        end_date_view.setText(end_date);
        GetGraphData();
    }

    public void GetGraphData() {
        // A modal, non-cancelable loading dialog; both listeners dismiss it unless the activity is
        // already finishing.
        final AlertDialog loadingDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Loading...")
                .setCancelable(false)
                .build();
        loadingDialog.show();
        RequestQueue queue;
        try {
            // Above API 19 the default Volley queue is used; for API 16 to 19 the queue is built
            // below with a TLS socket factory instead.
            queue = Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(GraphReportSingleForm.this) : null;
            JSONObject jsonObject = new JSONObject();
            // The body carries userid from preferences, the form id and the two dates;
            // exclude_skipped and selected_question_ids are not sent.
            jsonObject.put("userid", StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getString("user_id"));
            jsonObject.put("survey_form_id", survey_form_id);
            jsonObject.put("from_date", start_date);
            jsonObject.put("to_date", end_date);
            // Kept as a final string so the anonymous request can return its UTF-8 bytes from
            // getBody.
            final String requestBody = jsonObject.toString();
            // POSTs to Constant.graphReport; the response listener runs on the main thread, so it
            // may touch views directly.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.graphReport, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Dismissing a dialog of a finishing activity is avoided; the dialog is
                    // dismissed before the status is read.
                    if (!GraphReportSingleForm.this.isFinishing() && loadingDialog != null) {
                        loadingDialog.dismiss();
                    }try {
                        // status true clears the previous cards and parses "data"; status false
                        // shows the no-data view and toasts the server's "msg".
                        Boolean status = response.getBoolean("status");
                        if (status) {
                            noDataAvailable.setVisibility(View.GONE);
                            graphRoot.removeAllViews();
                            parse_data(response.getJSONObject("data"));
                        } else {
                            noDataAvailable.setVisibility(View.VISIBLE);
                            Toast.makeText(GraphReportSingleForm.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A missing "status", "data" or "msg" key, or a JSONException thrown while
                        // parsing "data", is only printed.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //This code is executed if there is an error.
                    Log.e("VOLLEY", error.toString());
                    if (!GraphReportSingleForm.this.isFinishing() && loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Network, timeout and parse failures all clear the cards and show the no-data
                    // view.
                    graphRoot.removeAllViews();
                    noDataAvailable.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public byte[] getBody() {
                    try {
                        // Sends the request body as UTF-8; if that charset is unsupported, the
                        // failure is logged and no body is sent.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        // Decodes with the charset from the response headers; bad encoding or
                        // invalid JSON becomes a ParseError, which reaches the error listener.
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Replaces Volley's default headers with HTTP Basic auth built from
                    // Constant.api_credentials; NO_WRAP keeps the Base64 token on one line as the
                    // header needs.
                    Map<String, String> headers = new HashMap<>();
                    String token = Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", "Basic " + token);
                    return headers;
                }
                @Override
                public String getBodyContentType() {
                    // Declares the JSON body as UTF-8 to match getBody.
                    return "application/json; charset=utf-8";
                }
            };
            // Set the RetryPolicy
            jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
                // Each attempt times out after 20000 ms; retry rethrows at once, so the first
                // failure goes straight to the error listener and the reported retry count is
                // never used.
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
            // On API 16 to 19 the queue uses a HurlStack with TLSSocketFactory; if that factory
            // cannot be built, a default HurlStack is used and the failure is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= 19) {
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
                // The cast picks the newRequestQueue overload that takes an HttpStack.
                queue = Volley.newRequestQueue(GraphReportSingleForm.this, (HttpStack) hurlStack);
            }
            // The request runs asynchronously; the listeners above handle both outcomes.
            queue.add(jsonObjectRequest);
            Utility.stopWhenFinished(queue);
        } catch (Exception eMsg) {
        }
    }

    /**
     * Rebuilds every shared map from the "data" object: filters and orders the questions, records
     * each one's choices, groups the collected answers by question, then draws the cards or shows
     * the no-data state.
     */
    private void parse_data(JSONObject data) throws JSONException {
        // Clears the maps drawGraph reads so a refetch never mixes results; questionList is not
        // cleared, but only ids found in tempQuestionIdMultiple are read back from it.
        questionListids.clear();
        screen_qno_multiple.clear();
        tempQuestionIdMultiple.clear();
        sorted_qquestion.clear();
        tempQuestionIdMultiple.clear();
        choicesMap.clear();
        questionTypeId.clear();
        responseMap.clear();
        // Each value is read as a string and parsed again into its own JSONObject below.
        qquestion = data.getJSONObject("qquestions");
        Iterator<String> iter = qquestion.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // With "12,15" only keys "12" and "15" pass; the match is on exact strings after
            // splitting on commas.
            if(!selected_question_ids.equals("0")){
                if(!Arrays.asList(selected_question_ids.split(",")).contains(key)){
                    continue;
                }
            }
            try {
                questionList.put(key,new JSONObject(qquestion.getString(key)));
                Integer final_no = 0;
                JSONObject questionObject = new JSONObject(qquestion.getString(key));
                // Ordinary questions sort by screen then question number: screen_no 3, question_no
                // 4 gives 3 * 1000000 + 4 = 3000004.
                final_no = (Integer.valueOf(questionObject.getString("screen_no"))*1000000)+Integer.valueOf(questionObject.getString("question_no"));

                // A clubbed question sorts inside its parent's screen block: parent screen 3, own
                // screen 5, question_no 2 gives 3000000 + 50000 + 2 = 3050002.
                if(!questionObject.getString("clubbing_parent_qqid").equals("0")){
                    final_no = (Integer.valueOf(qquestion.getJSONObject(questionObject.getString("clubbing_parent_qqid")).getString("screen_no")) *1000000)
                            +(Integer.valueOf(questionObject.getString("screen_no"))*10000)
                            +(Integer.valueOf(questionObject.getString("question_no")));
                }
                // A key that is already taken is bumped by 100 once, so 3000004 becomes 3000104
                // for the second question with that key.
                if(tempQuestionIdMultiple.containsKey(final_no)) {
                    final_no = final_no+100;
                }
                screen_qno_multiple.add(final_no);
                tempQuestionIdMultiple.put(final_no,key);
            } catch (Exception e) {
                // A non-numeric screen_no or question_no, or a missing clubbing parent, toasts the
                // error and leaves that question out of the sorted order.
                Toast.makeText(GraphReportSingleForm.this,e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
        // Sorting the numeric keys, then inserting into a LinkedHashMap, fixes the card order.
        Collections.sort(screen_qno_multiple);
        for(int i=0;i<screen_qno_multiple.size();i++){
            sorted_qquestion.put(tempQuestionIdMultiple.get(screen_qno_multiple.get(i)),questionList.get(tempQuestionIdMultiple.get(screen_qno_multiple.get(i))));
        }
        // questionListids is filled in the same order as sorted_qquestion, so drawGraph can index
        // both with one counter.
        for (Map.Entry<String,JSONObject> entry : sorted_qquestion.entrySet()) {
            String key = entry.getKey();
            questionListids.add(key);
            try {
                questionTypeId.put(key,sorted_qquestion.get(key).getString("question_type_id"));
                // Types 2, 3 and 4 read a "question" array of {id, choice} objects and keep the
                // server's order as the choice order.
                if(questionTypeId.get(key).equals("2")){
                    JSONArray choicesArray  = sorted_qquestion.get(key).getJSONArray("question");
                    LinkedHashMap<String,String> choice = new LinkedHashMap<>();
                    for (int i = 0; i < choicesArray.length(); i++) {
                        JSONObject  jsonObject = choicesArray.getJSONObject(i);
                        choice.put(jsonObject.getString("id"),jsonObject.getString("choice"));
                    }
                    choicesMap.put(key,choice);
                }
                if(questionTypeId.get(key).equals("3") || questionTypeId.get(key).equals("4")){
                    JSONArray choicesArray  = sorted_qquestion.get(key).getJSONArray("question");
                    LinkedHashMap<String,String> choice = new LinkedHashMap<>();
                    for (int i = 0; i < choicesArray.length(); i++) {
                        JSONObject  jsonObject = choicesArray.getJSONObject(i);
                        choice.put(jsonObject.getString("id"),jsonObject.getString("choice"));
                    }
                    choicesMap.put(key,choice);
                }
                // Type 5 keeps only the scale: scale "5" yields {"1":"1", ..., "5":"5"}, so a
                // response is matched by its number.
                if(questionTypeId.get(key).equals("5")){
                    JSONObject  jsonObject = sorted_qquestion.get(key).getJSONObject("question");
                    String scale = jsonObject.getString("scale");
                    LinkedHashMap<String,String> choice = new LinkedHashMap<>();
                    for(int i=1;i<=Integer.valueOf(scale);i++){
                        choice.put(String.valueOf(i),String.valueOf(i));
                    }
                    choicesMap.put(key,choice);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // "surveyrespones" is the key as the server spells it; without it no cards are drawn and a
        // toast explains the range is empty.
        if(data.has("surveyrespones")){
            JSONObject participants  = data.getJSONObject("surveyrespones");
            JSONArray arraymap = participants.getJSONArray("all_responses");
            for (int i = 0; i < arraymap.length(); i++) {
                // raw_response is a JSON string mapping question id to that respondent's answer.
                String str_raw_response = arraymap.getJSONObject(i).getString("raw_response");
                // Respondents with no answers at all are skipped before parsing.
                if(str_raw_response.equals("") || str_raw_response.equals("[]")){
                    continue;
                }
                JSONObject rawResponse = new JSONObject(str_raw_response);
                Iterator<String> rawIter = rawResponse.keys();
                while (rawIter.hasNext()) {
                    String rawKey = rawIter.next();
                    if(rawResponse.getString(rawKey) == null || rawResponse.getString(rawKey).equals("[]")){
                        continue;
                    }
                    try {
                        ArrayList<String> respMap = new ArrayList<>();
                        // Reuses the list already collected for this question and appends to it; a
                        // question seen for the first time gets null here, replaced by a new list
                        // below.
                        if(responseMap.size()>0){
                            respMap = responseMap.get(rawKey);
                        }
                        // An answer starting with "[" is parsed as an array of {"choice_id": ...};
                        // any other value is wrapped as one choice, so "4" becomes
                        // [{"choice_id":"4"}] and then "4".
                        JSONArray ressubarr = rawResponse.getString(rawKey).startsWith("[") ? new JSONArray(rawResponse.getString(rawKey)) : new JSONArray().put(new JSONObject().put("choice_id", rawResponse.getString(rawKey)));
                        String choiceIds="";
                        for(int si=0;si<ressubarr.length();si++){
                            choiceIds+=ressubarr.getJSONObject(si).getString("choice_id")+",";
                        }
                        // choiceIds ends with a comma after the loop. For
                        // [{"choice_id":"7"},{"choice_id":"9"}] it is "7,9," before this call.
                        choiceIds = Utility.removeLastChar(choiceIds);
                        // Null or empty lists are replaced by a new list holding this first
                        // answer.
                        if(respMap==null || respMap.size()==0){
                            respMap = new ArrayList<>();
                            respMap.add(choiceIds);
                        }else{
                            respMap.add(choiceIds);
                        }
                        responseMap.put(rawKey,respMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs only after every response has been grouped, since drawGraph reads responseMap
            // once per question.
            drawGraph();
            noDataAvailable.setVisibility(View.GONE);
        }else{
            // Clears the previous cards so no stale charts remain beside the no-data view.
            graphRoot.removeAllViews();
            noDataAvailable.setVisibility(View.VISIBLE);
            Toast.makeText(GraphReportSingleForm.this,"No responses available in selected date range",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Walks the sorted questions, counts each one's answers per choice into newch, adds one legend
     * row per choice (or three NPS rows), then attaches a bar chart, a pie chart or a gauge to the
     * card and adds it to graphRoot.
     */
    private void drawGraph() throws JSONException {
        // Numbering restarts on each draw.
        questionCount = 0;
        for (int i =0;i<sorted_qquestion.size(); i++) {
            // Row Root
            LayoutInflater inflater = this.getLayoutInflater();
            // Inflated without a parent; graphRoot supplies the layout params when the card is
            // added.
            View question = inflater.inflate(R.layout.graph_layout, null);

            TextView questionT = question.findViewById(R.id.questionText);
            LinearLayout nps_layout = question.findViewById(R.id.nps_layout);
            TextView nps_value = question.findViewById(R.id.nps_value);
            SpeedView gauge = question.findViewById(R.id.gauge_chart);

            // Index i matches the same question in questionListids and sorted_qquestion.
            JSONObject incoming_question = sorted_qquestion.get(questionListids.get(i));
            questionT.setText(String.valueOf(questionCount+1) + ". " + incoming_question.getString("question_text"));
            RelativeLayout chart_add_layout = question.findViewById(R.id.chart_add_layout);
            PieChart pieChart = question.findViewById(R.id.chart1);
            //Get ResponseMap
            ArrayList<String> temp = responseMap.get(questionListids.get(i));
            //Choices Layout
            HashMap<String, Integer> newch = new HashMap<String, Integer>();
            // Each legend row is a choices layout added to this container.
            LinearLayout choicesroot = question.findViewById(R.id.choicesroot);
            // Questions with no stored responses, or with a type other than 2–5, are not drawn, nor
            // is one whose type, choices or scale failed to parse. questionCount numbers only the
            // drawn cards, so the numbering skips those questions.
            if((temp!=null) && choicesMap.get(questionListids.get(i))!=null){
                // Only types 2 to 5 can reach the counting below.
                if (questionTypeId.get(questionListids.get(i)).equals("3") || questionTypeId.get(questionListids.get(i)).equals("2") || questionTypeId.get(questionListids.get(i)).equals("5") || questionTypeId.get(questionListids.get(i)).equals("4")) {
                    HashMap<String, String> tempChoice = choicesMap.get(questionListids.get(i));
                    // The number of answers used as the percentage base; for type 2 it counts
                    // respondents, not ticked choices.
                    Integer choicetotal = 0;

                    // Type 2 seeds every known choice with 0, then splits each answer on commas;
                    // ids not in the choice list are ignored.
                    if (questionTypeId.get(questionListids.get(i)).equals("2")) {
                        for (Map.Entry<String, String> entry : tempChoice.entrySet()) {
                            newch.put(entry.getKey(), 0);
                        }
                        for (int tempIter = 0; tempIter < temp.size(); tempIter++) {
                            if (!temp.get(tempIter).equals("")) {
                                if (temp.get(tempIter).contains(",")) {
                                    String[] sep = temp.get(tempIter).split(",");
                                    for (int separr = 0; separr < sep.length; separr++) {
                                        Integer checker = newch.get(sep[separr]);
                                        if (checker != null) {
                                            newch.put(sep[separr], checker + 1);
                                        }
                                    }
                                } else {
                                    Integer checker = newch.get(temp.get(tempIter));
                                    if (checker != null) {
                                        newch.put(temp.get(tempIter), checker + 1);
                                    }
                                }
                                // Counts one per non-empty answer: answers "7,9", "7" and "" give
                                // 7 -> 2, 9 -> 1 and choicetotal 2.
                                choicetotal++;
                            }
                        }
                    } else {
                        //For Other Question Types.
                        for (int tempIter = 0; tempIter < temp.size(); tempIter++) {
                            // Other types count each whole answer string, including "" for a
                            // skipped answer and values not in the choice list; the first answer
                            // always goes to the else branch since newch starts empty.
                            if (newch.size()>0 && newch.get(temp.get(tempIter)) != null) {
                                if (temp.get(tempIter) != null && !temp.get(tempIter).equals("null")) {
                                    // Answers "3", "3", "" and "5" give {"3": 2, "": 1, "5": 1}
                                    // and choicetotal 4.
                                    newch.put(temp.get(tempIter), newch.get(temp.get(tempIter)) + 1);
                                    choicetotal++;
                                }
                            } else {
                                if (temp.get(tempIter) != null && !temp.get(tempIter).equals("null")) {
                                    newch.put(temp.get(tempIter), 1);
                                    choicetotal++;
                                }
                            }
                        }
                    }

                    // Type 2 never counts empty answers, so only the other types need this
                    // correction.
                    if (!questionTypeId.get(questionListids.get(i)).equals("2")) {
                        for (Map.Entry<String, Integer> entry : newch.entrySet()) {

                            // Empty answers are skipped ones; the filter's "exclude skipped"
                            // leaves them out of the total.
                            if (entry.getKey().equals("")) {
                                if (exclude_skipped) choicetotal -= entry.getValue();
                                // A HashMap holds at most one "" key, so the loop can stop at the
                                // first one; with the counts above and exclude_skipped set, the
                                // total drops from 4 to 3.
                                break;
                            }
                        }
                    }

                    // Per-card accumulators: counter is the 1-based choice position, colorpicker
                    // advances only when a legend row is added, and the NPS buckets fill as the
                    // choices are walked.
                    List<PieEntry> entries = new ArrayList<>();
                    List<BarEntry> entriesBar = new ArrayList<>();
                    Boolean nps = false;
                    float score = 0;
                    float total_respondents = 0;
                    int colorpicker =0;
                    int counter = 0;
                    int detractors = 0;
                    int passive = 0;
                    int promoters = 0;
                    // Walks the choices in choicesMap order, so rows, bars and slices follow that
                    // order while the counts come from newch.
                    for (Map.Entry<String, String> entry : tempChoice.entrySet()) {

                        counter++;

                        // A row is inflated for every choice but only attached when a branch below
                        // adds it.
                        View choices = inflater.inflate(R.layout.choices, null);
                        TextView choice_text = choices.findViewById(R.id.choice_text);
                        TextView percentage_text = choices.findViewById(R.id.percentage_text);
                        TextView number_text = choices.findViewById(R.id.number_text);
                        View legendView = choices.findViewById(R.id.legendView);
                        if(temp!=null){
                            // A type-5 question with isNps "1" feeds the buckets; otherwise the
                            // row shows a rating bar with the choice number as stars instead of
                            // the label.
                            if(questionTypeId.get(questionListids.get(i)).equals("5")){
                                JSONObject question_q = incoming_question.getJSONObject("question");
                                //AppCompat Rating Bar
                                RatingBar ratingBar = choices.findViewById(R.id.star_rating);
                                if(question_q.getString("isNps").equals("1")){
                                    // On a 5-point scale 1 to 3 are detractors, 4 passive and 5
                                    // promoters: counts 1 -> 2, 3 -> 1, 4 -> 3, 5 -> 4 give 3, 3
                                    // and 4.
                                    if (tempChoice.size()==5) {
                                        if(newch.get(entry.getValue())!=null){
                                            int valued = newch.get(entry.getValue());
                                            int key=Integer.valueOf(entry.getValue());
                                            if(1<=key && key<=3){
                                                detractors = detractors+valued;
                                            }else if(4==key){
                                                passive = passive+valued;
                                            }else if(5==key){
                                                promoters  = promoters+valued;
                                            }
                                        }
                                    }else if(tempChoice.size()==11){
                                        if(newch.get(entry.getValue())!=null){
                                            int valued = newch.get(entry.getValue());
                                            int key=Integer.valueOf(entry.getValue());
                                            if(1<=key && key<=7){
                                                detractors = detractors+valued;
                                            }else if(8<=key && key<=9){
                                                passive = passive+valued;
                                            }else if(10<=key && key<=11){
                                                promoters  = promoters+valued;
                                            }
                                        }
                                    }
                                    // The flag is set on the first choice, so the whole card
                                    // switches to the NPS layout.
                                    nps = true;
                                }else{
                                    ratingBar.setRating(Float.valueOf(entry.getValue()));
                                    ratingBar.setVisibility(View.VISIBLE);
                                    choice_text.setVisibility(View.GONE);
                                }
                            }
                        }

                        // Without any counted answer no rows are added, leaving the card with just
                        // its title and chart area.
                        if(!nps) {
                            if(choicetotal>0) {
                                // Bars sit at x = counter - 1 and show raw counts; the percentage
                                // column is left blank for type 2.
                                if (questionTypeId.get(questionListids.get(i)).equals("2")) {
                                    choice_text.setText(entry.getValue());
                                    percentage_text.setText("");
                                    number_text.setText("0");
                                    float value = newch.get(entry.getKey());
                                    entriesBar.add(new BarEntry(counter - 1, value));
                                    number_text.setText(String.valueOf(newch.get(entry.getKey())));
                                    percentage_text.setText("");
                                    legendView.setBackgroundColor(colors.get(colorpicker));
                                    // Sums the shown counts; the pie branch hides the chart when
                                    // this stays 0.
                                    total_respondents = total_respondents + Float.valueOf(newch.get(entry.getKey()));
                                    colorpicker++;
                                    choicesroot.addView(choices);
                                } else {
                                    choice_text.setText(entry.getValue());
                                    percentage_text.setText("0%");
                                    number_text.setText("0");
                                    // A choice nobody picked has no newch entry and falls to the
                                    // else branch with a zero slice.
                                    if (newch.get(entry.getKey()) != null) {
                                        float value = newch.get(entry.getKey());
                                        entries.add(new PieEntry(value));
                                        if (String.valueOf(newch.get(entry.getKey())).equals("null")) {
                                            number_text.setText("0");
                                        } else {
                                            number_text.setText(String.valueOf(newch.get(entry.getKey())));
                                        }
                                        // Count times 100 over choicetotal with two decimals: 2 of
                                        // 3 gives "66.67%".
                                        percentage_text.setText(String.format("%.2f", (value * 100) / choicetotal) + "%");
                                        legendView.setBackgroundColor(colors.get(colorpicker));
                                        total_respondents = total_respondents + Float.valueOf(newch.get(entry.getKey()));
                                    } else {
                                        entries.add(new PieEntry(0f));
                                        if (String.valueOf(newch.get(entry.getKey())).equals("null")) {
                                            number_text.setText("0");
                                        } else {
                                            number_text.setText(String.valueOf(newch.get(entry.getKey())));
                                        }
                                        percentage_text.setText(String.format("%.2f", (float) (0 / choicetotal)) + "%");
                                        legendView.setBackgroundColor(colors.get(colorpicker));
                                        total_respondents = total_respondents + Float.valueOf(0);
                                    }
                                    colorpicker++;
                                    choicesroot.addView(choices);
                                }
                            }
                        }else{
                            // NPS rows are added only at the last position of each bucket, so the
                            // bucket's count is complete when shown: detractors at 3, passive at
                            // 4, promoters at 5 on a 5-point scale.
                            if(choicetotal>0) {
                                percentage_text.setText("0%");
                                number_text.setText("0");
                                if(tempChoice.size()==5){
                                    if(counter==3){
                                        choice_text.setText("Detractors");
                                        number_text.setText(String.valueOf(detractors));
                                        if(choicetotal>0){
                                            // The ints are divided before the float cast, so 1
                                            // detractor of 3 shows as "33.00%".
                                            percentage_text.setText(String.format("%.2f", (float) ((detractors*100)/choicetotal)) + "%");
                                        }else{
                                            percentage_text.setText("0");
                                        }
                                        choicesroot.addView(choices);
                                    }else if(counter==4){
                                        choice_text.setText("Passive");
                                        number_text.setText(String.valueOf(passive));
                                        if(choicetotal>0){
                                            percentage_text.setText(String.format("%.2f" ,(float) ((passive*100)/(choicetotal))) + "%");
                                        }else{
                                            percentage_text.setText("0");
                                        }
                                        choicesroot.addView(choices);
                                    }else if(counter==5){
                                        choice_text.setText("Promoters");
                                        number_text.setText(String.valueOf(promoters));
                                        if(choicetotal>0){
                                            percentage_text.setText(String.format("%.2f", (float) ((promoters*100)/choicetotal)) + "%");
                                        }else{
                                            percentage_text.setText("0");
                                        }
                                        choicesroot.addView(choices);

                                        if(choicetotal>0){
                                            // Score is promoters minus detractors, times 100, over
                                            // choicetotal in int arithmetic: 4 promoters, 3
                                            // detractors and 10 answers give 10, shown as "10.0
                                            // %".
                                            score = ((promoters-detractors)*100)/choicetotal;
                                        }
                                        nps_value.setText(score+" "+"%");
                                    }
                                }else if(tempChoice.size()==11){
                                    // On an 11-point scale the bucket rows come at positions 7, 9
                                    // and 11, each the last key of its bucket.
                                    if(counter==7){
                                        choice_text.setText("Detractors");
                                        number_text.setText(String.valueOf(detractors));
                                        if(choicetotal>0){
                                            percentage_text.setText(String.format("%.2f", (float) ((detractors*100)/choicetotal)) + "%");
                                        }else{
                                            percentage_text.setText("0");
                                        }
                                        choicesroot.addView(choices);
                                    }else if(counter==9){
                                        choice_text.setText("Passive");
                                        number_text.setText(String.valueOf(passive));
                                        if(choicetotal>0){
                                            percentage_text.setText(String.format("%.2f", (float) ((passive*100)/(choicetotal))) + "%");
                                        }else{
                                            percentage_text.setText("0");
                                        }
                                        choicesroot.addView(choices);
                                    }else if(counter==11){
                                        choice_text.setText("Promoters");
                                        number_text.setText(String.valueOf(promoters));
                                        if(choicetotal>0){
                                            percentage_text.setText(String.format("%.2f", (float) ((promoters*100)/choicetotal)) + "%");
                                        }else{
                                            percentage_text.setText("0");
                                        }
                                        choicesroot.addView(choices);

                                        if(choicetotal>0){
                                            // Computed only on the last row, after all three
                                            // buckets are filled.
                                            score = ((promoters-detractors)*100)/choicetotal;
                                        }
                                        nps_value.setText(score+" "+"%");
                                    }
                                }
                            }
                        }
                    }

                    // Non-NPS cards get a bar chart for type 2 or the layout's pie chart for the
                    // rest; NPS cards get the gauge.
                    if(!nps){
                        if (questionTypeId.get(questionListids.get(i)).equals("2")) {
                            BarChart b =  new BarChart(this);
                            // The params take pixels but receive dp counts, so a 360 dp wide
                            // screen gives a 720 px wide bar chart.
                            b.setLayoutParams(new RelativeLayout.LayoutParams((int)(dpWidth*2),(int)(dpHeight)));

                            BarDataSet dataSet = new BarDataSet(entriesBar, "BarDataSet");
                            // Bar k takes colors.get(k), the same colour as the k-th legend row.
                            dataSet.setColors(colors);
                            BarData barData = new BarData(dataSet);
                            b.setData(barData);
                            b.setFitBars(true);
                            Description mDescription = b.getDescription();
                            b.getLegend().setEnabled(false);
                            mDescription.setEnabled(false);
                            b.getDescription().setEnabled(false);
                            chart_add_layout.addView(b);
                            // The layout's pie chart is hidden because the bar chart is added
                            // beside it in chart_add_layout.
                            pieChart.setVisibility(View.GONE);
                            graphRoot.addView(question);
                        }else{
                            // create pie data set
                            PieDataSet dataSet = new PieDataSet(entries, "");
                            // create pie data object with the pie data set
                            PieData data = new PieData(dataSet);
                            // Values are formatted as percentages to match setUsePercentValues
                            // below.
                            data.setValueFormatter(new PercentFormatter());
                            data.setValueTextSize(11f);
                            data.setValueTextColor(Color.WHITE);
                            //Intializers for the plot
                            dataSet.setValueTextSize(14f);
                            // Slice values and labels are not drawn; the legend rows carry the
                            // numbers, and the library legend is turned off.
                            dataSet.setDrawValues(false);
                            data.setValueTextColor(Color.BLACK);
                            dataSet.setValueLinePart1OffsetPercentage(90f);
                            dataSet.setValueLinePart1Length(1f);
                            dataSet.setValueLinePart2Length(0.2f);
                            dataSet.setValueTextColor(Color.BLACK);
                            dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                            pieChart.setUsePercentValues(true);
                            pieChart.getLegend().setEnabled(false);
                            pieChart.setTouchEnabled(true);
                            // Slice k takes colors.get(k), matching the legend square of the k-th
                            // row.
                            dataSet.setColors(colors);
                            pieChart.setCenterTextSize(25f);
                            pieChart.setCenterTextColor(Color.WHITE);
                            pieChart.setHighlightPerTapEnabled(true);
                            pieChart.setDrawSliceText(false);
                            pieChart.setData(data);
                            pieChart.highlightValues(null);
                            pieChart.invalidate();
                            pieChart.getDescription().setEnabled(false);

                            // All-zero counts would give an empty pie, so the chart is hidden and
                            // only the rows remain.
                            if(total_respondents>0){
                                //Do Nothing
                            }else{
                                pieChart.setVisibility(View.GONE);
                            }
                            graphRoot.addView(question);
                        }
                    }else{
                        // NPS cards hide both charts, set the gauge to the score and show the NPS
                        // value row.
                        chart_add_layout.setVisibility(View.GONE);
                        pieChart.setVisibility(View.GONE);
                        gauge.setSpeedAt(score);
                        gauge.setVisibility(View.VISIBLE);
                        nps_layout.setVisibility(View.VISIBLE);
                        graphRoot.addView(question);
                    }
                    // Incremented only for cards that were added, so skipped questions leave no
                    // gap in the numbering.
                    questionCount++;

                }
            }
        }
    }
    /**
     * Shares a plain-text message whose link joins Constant.baseUrlWithoutWebservice, "r/" and the
     * form's unique key; the subject and text use the upper-cased form name.
     */
    public void share_graph_report(View view){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Marks the launched activity to be cleared from this task when the task is reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        String name = survey_form_name.toUpperCase()+ "- Check Graph Report.";
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // Stores the form id in preferences before the chooser opens.
        StoredSharedpreferences.getInstance(GraphReportSingleForm.this).putString("surveyform_id", survey_form_id);
        intent.putExtra(Intent.EXTRA_TEXT,"Please check graph report for "+" "+ survey_form_name.toUpperCase()+" by clicking on the below link. \n"+Constant.baseUrlWithoutWebservice+"r/"+survey_form_unique_key);
        startActivity(Intent.createChooser(intent, "Share Download link."));
    }

    /**
     * Passes the form id both in preferences and as an extra; request code 1 is matched in
     * onActivityResult.
     */
    public void open_filter(View view){
        StoredSharedpreferences.getInstance(GraphReportSingleForm.this).putString("surveyform_id", survey_form_id);
        Intent intent = new Intent(GraphReportSingleForm.this, ResponseFilterActivity.class);
        intent.putExtra("survey_form_id",survey_form_id);
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK applies the filter; a cancelled filter leaves the
        // current report as it is.
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                // The filter's dates, skip rule and question subset are read from preferences,
                // shown and fetched at once.
                start_date = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getString("start_date");
                end_date = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getString("end_date");
                exclude_skipped = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getBoolean("exclude_skipped");
                selected_question_ids = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getString("selected_question_ids");
                start_date_view.setText(start_date);
                end_date_view.setText(end_date);
                GetGraphData();
                // Moving the spinner to a different position fires onItemSelected, which skips
                // the filter's position so the filter's questions and dates stay.
                String dt = StoredSharedpreferences.getInstance(GraphReportSingleForm.this).getString("date_range_selected");
                // indexOf gives the spinner index of the stored label, -1 if it is not one of the
                // six, so "Custom" gives 5.
                filterPosition = Arrays.asList("Last 7 Days", "Today", "Yesterday", "Last 30 Days", "Lifetime", "Custom").indexOf(dt);
                // Moving the spinner triggers onItemSelected for the new index, which returns
                // early through filterPosition, so the "Custom" date-row setup is also skipped.
                if(dt.equals("Last 7 Days"))
                    spinner.setSelection(0);
                else if(dt.equals("Today"))
                    spinner.setSelection(1);
                else if(dt.equals("Yesterday"))
                    spinner.setSelection(2);
                else if(dt.equals("Last 30 Days"))
                    spinner.setSelection(3);
                else if(dt.equals("Lifetime"))
                    spinner.setSelection(4);
                else if(dt.equals("Custom"))
                    spinner.setSelection(5);

            }
        }
    }

}
