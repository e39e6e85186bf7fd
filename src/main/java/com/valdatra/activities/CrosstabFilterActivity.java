/*
 * Lets the user pick a reporting date range and two different choice-type questions from one
 * stored survey form, for a cross-tabulation. onCreate parses the form's questionnaire from the
 * "survey_forms" preference, indexes it by question id in question_map, and fills both question
 * spinners; each spinner's listener writes its pick into first_question_id or second_question_id.
 * The date-range spinner's onItemSelected fills start_date and end_date with yyyy-MM-dd text, and
 * for Custom it attaches date pickers that are bounded by each other. apply_filer reads these
 * shared fields, so it only sees what the listeners have already stored.
 */
package com.valdatra.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valdatra.R;
import com.valdatra.models.StringWithTag;
import com.valdatra.utilities.StoredSharedpreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing a date range and two different questions for a cross-tabulation. The choices
 * are saved to shared preferences before PivottableActivity starts. The activity itself listens to
 * the date-range spinner.
 */
public class CrosstabFilterActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * start_date and end_date hold the yyyy-MM-dd text that apply_filer saves. The numbered start
     * and end views show the day number, weekday name and month name of a Custom pick.
     */
    TextView start_date,end_date,startdate1, startdate2, startdate3, enddate1, enddate2,enddate3 ;

    /**
     * Shown only for the Custom range and hidden for every other choice.
     */
    LinearLayout datelayout;

    Spinner spinner_question_1,spinner_question_2;

    /**
     * Holds the selected form's JSON. It is replaced each time the stored forms are parsed, which
     * happens in onCreate and again in both render methods.
     */
    JSONObject jsonData;

    /**
     * Both question ids stay null until a non-placeholder entry is picked, and apply_filer rejects
     * null. A later return to the placeholder does not clear them.
     */
    String survey_form_id,survey_form_name,survey_form_unique_key,first_question_id,second_question_id;

    JSONArray questionnaireArray;

    /**
     * Keys are the questions' "id" strings. The spinner listeners look up String.valueOf of the
     * Long tag, so a key matches only when the id text is the plain decimal form of that number.
     */
    HashMap<String, JSONObject> question_map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crosstab_filter);

        Intent intent = getIntent();

        // survey_form_id is the key used to find this form inside the stored "survey_forms"
        // object.
        survey_form_id=intent.getStringExtra("survey_form_id");
        survey_form_name=intent.getStringExtra("survey_form_name");
        survey_form_unique_key = intent.getStringExtra("survey_form_unique_key");

        // These start empty so that questionMap and the spinners still work when nothing is stored
        // or parsing fails: the loops run zero times and each spinner shows only its placeholder.
        jsonData=new JSONObject();
        questionnaireArray=new JSONArray();
        question_map=new HashMap<String, JSONObject>();

        datelayout = findViewById(R.id.datelayout);

        start_date = findViewById(R.id.start_date);
        startdate1 = findViewById(R.id.datestart1);
        startdate2 = findViewById(R.id.datestart2);
        startdate3 = findViewById(R.id.datestart3);

        end_date = findViewById(R.id.end_date);
        enddate1 = findViewById(R.id.enddate1);
        enddate2 = findViewById(R.id.enddate2);
        enddate3 = findViewById(R.id.enddate3);

        if(Build.VERSION.SDK_INT>=21){
            Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The preference holds one JSON object keyed by form id. A value of "{}" or "" means no
        // forms are stored.
        String data=StoredSharedpreferences.getInstance(this).getString("survey_forms");
        if(data.equals("{}")|| data.equals("")){
            Toast.makeText(CrosstabFilterActivity.this,"No Offline Stored Forms",Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                JSONObject surveyforms = new JSONObject(data);
                // getString followed by new JSONObject accepts the entry whether it is stored as a
                // nested object or as JSON text. A missing form id throws JSONException, and
                // questionnaireArray then stays empty.
                jsonData = new JSONObject(surveyforms.getString(survey_form_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        // Spinner click listener
        spinner.setOnItemSelectedListener(this);

        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        // These labels are compared literally in onItemSelected, so renaming one here requires the
        // same change there.
        categories.add("Today");
        categories.add("Yesterday");
        categories.add("Last 7 Days");
        categories.add("Last 30 Days");
        categories.add("Lifetime");
        categories.add("Custom");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);


        spinner_question_1 = (Spinner) findViewById(R.id.spinner_question_1);

        spinner_question_2=(Spinner)findViewById(R.id.spinner_question_2);



        // Must run after questionnaireArray is loaded above. A JSONException stops the indexing
        // partway, leaving only the earlier questions in the map.
        try {
            questionMap();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each render method reads and parses the preference again rather than reusing
        // questionnaireArray.
        renderQuestion_1();
        renderQuestion_2();



    }

    /**
     * Walks questionnaireArray in order and maps each question object under its "id" string. If an
     * id appears twice, the later question overwrites the earlier one. An element that is not a
     * JSONObject fails the cast with a ClassCastException, which the caller's JSONException catch
     * does not handle.
     */
    private void questionMap() throws JSONException {

        int i = 0;

        JSONObject questionJsonData;

        while (i < questionnaireArray.length()) {
            questionJsonData = (JSONObject) questionnaireArray.get(i);
            question_map.put(questionJsonData.getString("id"), questionJsonData);
            i++;
        }

    }

    /**
     * Attaches the vertical-question listener, then builds the entries: a placeholder tagged 0,
     * followed by every question whose question_type_id is 2, 3 or 4, labelled with question_text
     * and tagged with its numeric id.
     */
    private void renderQuestion_1() {

        spinner_question_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int subposition, long l) {
                StringWithTag element =
                        (StringWithTag) adapterView.getItemAtPosition(subposition);

                Long id = element.tag;

                // A tag of 0 marks the placeholder, which is ignored. This also covers the spinner
                // reporting its initial position-0 selection once the adapter is set.
                if (!String.valueOf(id).equals("0")) {

                    JSONObject questionDetail =  question_map.get(String.valueOf((id)));

                    try {
                        // Stores the question's own id text, not the spinner position. For
                        // example, tag 15 stores "15".
                        first_question_id= questionDetail.getString("id");



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        List<StringWithTag> spinner_questions = new ArrayList<>();
        // The placeholder is added first, so it becomes the spinner's initial selection at
        // position 0.
        spinner_questions.add(new StringWithTag("--Select Vertical Question--", Long.valueOf(0)));

        String data=StoredSharedpreferences.getInstance(this).getString("survey_forms");
        if(data.equals("{}")|| data.equals("")){
            Toast.makeText(CrosstabFilterActivity.this,"No Offline Stored Forms",Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                JSONObject surveyforms = new JSONObject(data);
                jsonData = new JSONObject(surveyforms.getString(survey_form_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");

                for (int j = 0; j < questionnaireArray.length(); j++) {
                    JSONObject jsonObject = (JSONObject) questionnaireArray.get(j);
                    // The type id is compared as a string. getString coerces a numeric 3 to "3",
                    // so numeric and string type ids both match.
                    if (jsonObject.getString("question_type_id").equals("2") || jsonObject.getString("question_type_id").equals("3") || jsonObject.getString("question_type_id").equals("4")) {

                        // The tag comes from getInt, so a non-numeric id throws JSONException and
                        // stops adding the remaining questions.
                        spinner_questions.add(new StringWithTag(jsonObject.getString("question_text"), Long.valueOf(jsonObject.getInt("id"))));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayAdapter<StringWithTag> responseTypeArrayAdapterNew = new ArrayAdapter<StringWithTag>(this,
                android.R.layout.simple_spinner_item, spinner_questions);
        responseTypeArrayAdapterNew.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Set after the listener, so the initial placeholder selection goes through the tag-0
        // check.
        spinner_question_1.setAdapter(responseTypeArrayAdapterNew);
    }


    /**
     * Mirrors renderQuestion_1 for the horizontal question, using the same type filter. Its
     * listener also warns as soon as the pick equals the vertical question.
     */
    private void renderQuestion_2() {

        spinner_question_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int subposition, long l) {
                StringWithTag element =
                        (StringWithTag) adapterView.getItemAtPosition(subposition);

                Long id = element.tag;

                if (!String.valueOf(id).equals("0")) {

                    JSONObject questionDetail =  question_map.get(String.valueOf((id)));

                    try {
                        second_question_id=questionDetail.getString("id");

                        // This only warns: second_question_id is still stored, and apply_filer
                        // rejects the equal pair later. Picking the vertical question after the
                        // horizontal one triggers no warning here.
                        if(first_question_id!=null && first_question_id.equals(second_question_id)){
                            Toast.makeText(CrosstabFilterActivity.this,"Please select a different question",Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        List<StringWithTag> spinner_questions = new ArrayList<>();
        spinner_questions.add(new StringWithTag("--Select Horizontal Question--", Long.valueOf(0)));

        String data=StoredSharedpreferences.getInstance(this).getString("survey_forms");
        if(data.equals("{}")|| data.equals("")){
            Toast.makeText(CrosstabFilterActivity.this,"No Offline Stored Forms",Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                JSONObject surveyforms = new JSONObject(data);
                jsonData = new JSONObject(surveyforms.getString(survey_form_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");

                for (int j = 0; j < questionnaireArray.length(); j++) {
                    JSONObject jsonObject = (JSONObject) questionnaireArray.get(j);
                    if (jsonObject.getString("question_type_id").equals("2") || jsonObject.getString("question_type_id").equals("3") || jsonObject.getString("question_type_id").equals("4")) {

                        spinner_questions.add(new StringWithTag(jsonObject.getString("question_text"), Long.valueOf(jsonObject.getInt("id"))));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayAdapter<StringWithTag> responseTypeArrayAdapterNew = new ArrayAdapter<StringWithTag>(this,
                android.R.layout.simple_spinner_item, spinner_questions);
        responseTypeArrayAdapterNew.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_question_2.setAdapter(responseTypeArrayAdapterNew);
    }

    /**
     * Starts PivottableActivity only when both questions are set, neither is "0", and they differ.
     * Both failure cases show the same toast. The intent carries only the form id; the four values
     * go into shared preferences.
     */
    public void apply_filer(View view){

        // The pair must be non-null and not "0". For example, "12" with "12" passes this check but
        // fails the inner check, and null with "12" fails here, so both cases end in the same
        // toast.
        if(first_question_id!=null && second_question_id!=null && !first_question_id.equals("0") && !second_question_id.equals("0")){
            if(!first_question_id.equals(second_question_id)){
                Intent intent = new Intent(getApplicationContext(),PivottableActivity.class);
                intent.putExtra("survey_form_id",survey_form_id);
                // The dates are saved exactly as the text views show them: yyyy-MM-dd from a
                // preset or a Custom pick, or the layout's initial text if no range has been
                // chosen.
                StoredSharedpreferences.getInstance(this).putString("start_date",start_date.getText().toString());
                StoredSharedpreferences.getInstance(this).putString("end_date",end_date.getText().toString());
                StoredSharedpreferences.getInstance(this).putString("first_question_id",first_question_id);
                // The horizontal question id is saved under the key "selected_question_ids", not
                // under a second_question_id key.
                StoredSharedpreferences.getInstance(this).putString("selected_question_ids",second_question_id);
                // All four preference values are written before startActivity.
                startActivity(intent);
            }
            else {
                Toast.makeText(CrosstabFilterActivity.this,"Please select a different question",Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(CrosstabFilterActivity.this,"Please select a different question",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sets start_date and end_date from the chosen label. Presets count days back from now, so
     * Last 7 Days gives start = today − 7 and end = today, eight calendar days inclusive, and Last
     * 30 Days spans thirty-one.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        String value = parent.getItemAtPosition(position).toString();

        if(value.equals("Today")){
            datelayout.setVisibility(View.GONE);
            // Preset ranges disable both fields so they show computed dates only.
            start_date.setEnabled(false);
            end_date.setEnabled(false);
            start_date.setText(getDateString(0));
            end_date.setText(getDateString(0));
        }
        else if(value.equals("Yesterday")){
            datelayout.setVisibility(View.GONE);
            start_date.setEnabled(false);
            end_date.setEnabled(false);
            start_date.setText(getDateString(1));
            end_date.setText(getDateString(1));
        }
        else if(value.equals("Last 7 Days")){
            datelayout.setVisibility(View.GONE);
            start_date.setEnabled(false);
            end_date.setEnabled(false);
            start_date.setText(getDateString(7));
            end_date.setText(getDateString(0));
        }
        else if(value.equals("Last 30 Days")){
            datelayout.setVisibility(View.GONE);
            start_date.setEnabled(false);
            end_date.setEnabled(false);
            start_date.setText(getDateString(30));
            end_date.setText(getDateString(0));
        }
        else if(value.equals("Lifetime")){
            datelayout.setVisibility(View.GONE);
            // Lifetime uses the fixed lower bound "2000-01-01" and leaves both fields' enabled
            // state as it was.
            start_date.setText("2000-01-01");
            end_date.setText(getDateString(0));
        }
        else if(value.equals("Custom")){
            // Custom does not reset the fields. The dates already shown, from an earlier preset or
            // pick, become the first bounds of the pickers.
            datelayout.setVisibility(View.VISIBLE);
            // Both pickers share one Calendar, so each dialog opens at the date last picked in
            // either dialog.
            final Calendar myCalendar = Calendar.getInstance();

            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    String myFormat = "yyyy-MM-dd";
                    // Locale.US keeps the stored text in ASCII yyyy-MM-dd, matching getDateString.
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                    String date = sdf.format(myCalendar.getTime());

                    // The round trip through the string yields a Date at local midnight. The "dd",
                    // "EEE" and "MMM" labels below are formatted from it in the device locale.
                    Date currentDate = getDateFromString(date);

                    String day_number   = (String) DateFormat.format("dd",   currentDate);
                    String dayName      = (String) DateFormat.format("EEE",  currentDate);
                    String monthName    = (String) DateFormat.format("MMM",  currentDate);

                    startdate1.setText(day_number);
                    startdate2.setText(dayName);
                    startdate3.setText(monthName);

                    start_date.setText(date);
                }

            };

            // A new listener replaces the old one each time Custom is selected, so only one picker
            // opens per click.
            start_date.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DatePickerDialog dpd = new DatePickerDialog(CrosstabFilterActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // The start date can be neither in the future nor after the end date shown.
                    dpd.getDatePicker().setMaxDate(getDateFromString(end_date.getText().toString()).getTime());
                    dpd.show();
                }
            });

            final DatePickerDialog.OnDateSetListener date_end = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                    String date = sdf.format(myCalendar.getTime());

                    Date currentDate = getDateFromString(date);

                    String day_number   = (String) DateFormat.format("dd",   currentDate);
                    String dayName      = (String) DateFormat.format("EEE",  currentDate);
                    String monthName    = (String) DateFormat.format("MMM",  currentDate);

                    enddate1.setText(day_number);
                    enddate2.setText(dayName);
                    enddate3.setText(monthName);

                    end_date.setText(date);
                }

            };

            // The end picker allows dates from the shown start date through the current moment.
            end_date.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DatePickerDialog dpd = new DatePickerDialog(CrosstabFilterActivity.this, date_end, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    
                    // If the start text cannot be parsed, getDateFromString returns the current
                    // time, so the minimum date becomes now.
                    Date currentDate2 = getDateFromString(start_date.getText().toString());
                    
                    dpd.getDatePicker().setMinDate(currentDate2.getTime());

                    dpd.getDatePicker().setMaxDate(System.currentTimeMillis());

                    dpd.show();
                }
            });
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns the date that many days before today as yyyy-MM-dd. 0 gives today and 1 gives
     * yesterday, and Calendar.add handles month and year rollover, so 30 days before the 5th of a
     * month lands in the previous month.
     */
    public String getDateString(int days) {

        Calendar cal = Calendar.getInstance();              //Get calender to present date
        cal.add(Calendar.DAY_OF_MONTH, -days);

        // Locale.US keeps the digits ASCII, as the Custom pickers write them.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        String date = dateformat.format(cal.getTime());

        return date;

    }

    /**
     * Parses yyyy-MM-dd into a Date at local midnight. On a ParseException it returns the current
     * time, so a parse failure never yields null. A null input throws from parse and is not caught
     * here.
     */
    public Date getDateFromString(String input){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            date = formatter.parse(input);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }


    /**
     * Closes the screen without saving anything to preferences.
     */
    public void cancel(View view){
        finish();
    }

    /**
     * Delegates to start_date's click listener, so the picker opens only after Custom has attached
     * that listener.
     */
    public  void open_start_date(View view){
        start_date.performClick();
    }

    public  void open_end_date(View view){
        end_date.performClick();
    }

}
