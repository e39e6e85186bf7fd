/*
 * Builds a filter screen for one stored survey form, read from the "survey_forms" JSON in shared
 * preferences under the form id passed in the Intent. Questions with question_type_id 2, 3 or 4
 * fill spinner_question_1, and each pick there rebuilds a checkbox list of the other such
 * questions. A select-all box toggles every listed checkbox, and a date-range spinner fills the
 * start and end fields or wires date pickers for Custom. apply_filer stores the checked ids, dates
 * and first question in shared preferences and opens PivottableActivity.
 */
package com.valdatra.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valdatra.R;
import com.valdatra.models.StringWithTag;
import com.valdatra.utilities.StoredSharedpreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PivottableFilterActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * first_question_id is set only by the spinner_question_1 listener and stays null until that
     * spinner reports a selection; renderQuestionSection leaves it out of the checkbox list.
     */
    String survey_form_id, survey_form_name, survey_form_unique_key, first_question_id;
    /**
     * jsonData and questionnaireArray start empty, so with no stored forms or a failed parse the
     * loops over the questionnaire run zero times; each render method re-reads them from shared
     * preferences.
     */
    JSONObject jsonData;
    JSONArray questionnaireArray;
    EditText start_date, end_date;
    LinearLayout question_root;
    /**
     * Maps question id strings to the checkbox shown for that question in question_root; it is
     * rebuilt by renderQuestionSection and read by the select-all listener and
     * setSelectedQuestions.
     */
    HashMap<String, CheckBox> selected_questions_list;
    CheckBox select_all_checkbox;

    Spinner spinner_question_1, spinner_question_2;
    List<StringWithTag> questions_list ;

    /**
     * Ids, as strings, of the type 2, 3 or 4 questions offered in spinner_question_1;
     * renderQuestionSection shows only questions whose id is in this list.
     */
    ArrayList<String> question_ids;
    /**
     * Filled by questionMap from the questionnaire, keyed by the question id as a string.
     */
    HashMap<String, JSONObject> question_map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pivottable_filter);

        Intent intent = getIntent();
        survey_form_id = intent.getStringExtra("survey_form_id");
        survey_form_name = intent.getStringExtra("survey_form_name");
        survey_form_unique_key = intent.getStringExtra("survey_form_unique_key");
        jsonData = new JSONObject();
        questionnaireArray = new JSONArray();
        questions_list = new ArrayList<>();
        question_ids = new ArrayList<>();
        question_map = new HashMap<>();

        start_date = findViewById(R.id.datestart2);
        end_date = findViewById(R.id.enddate2);
        question_root = findViewById(R.id.question_root);
        selected_questions_list = new HashMap<>();

        select_all_checkbox = findViewById(R.id.select_all_checkbox);

        // The toolbar back-navigation listener is attached only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }

        // "{}" or an empty string means no forms are stored. If the form id is missing from the
        // stored object, getString throws, the exception is caught and the arrays stay empty.
        String forms = StoredSharedpreferences.getInstance(this).getString("survey_forms");
        if (!forms.equals("{}") && !forms.equals("")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(forms);
                // Each form is read as a string value under its id and parsed again into its own
                // JSONObject.
                jsonData = new JSONObject(jsonObject.getString(survey_form_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            Toast.makeText(this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }


        Spinner spinner = findViewById(R.id.spinner);
        // The activity itself handles the date-range spinner; see onItemSelected below.
        spinner.setOnItemSelectedListener(this);
        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        categories.add("Today");
        categories.add("Yesterday");
        categories.add("Last 7 Days");
        categories.add("Last 30 Days");
        categories.add("Lifetime");
        categories.add("Custom");

        spinner_question_1 = findViewById(R.id.spinner_question_1);
        spinner_question_2 = findViewById(R.id.spinner_question_2);


        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);


        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);


        // Only the checkboxes in selected_questions_list at the time of the click are changed;
        // renderQuestionSection replaces that map whenever the first question changes.
        select_all_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                for (Map.Entry<String, CheckBox> entry : selected_questions_list.entrySet()) {

                    entry.getValue().setChecked(isChecked);


                }

            }
        });

        try {
            // Must run before renderQuestion_1, because the spinner_question_1 listener looks the
            // selected question up in question_map.
            questionMap();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    renderQuestion_1();

    }

    /**
     * Indexes each question by its id string; a later question with the same id replaces the
     * earlier one, and a JSONException stops the loop with the remaining questions unmapped.
     */
    private void questionMap() throws JSONException {

        for (int i = 0; i <questionnaireArray.length(); i++) {

            JSONObject question = (JSONObject) questionnaireArray.get(i);
            question_map.put(question.getString("id"), question);
        }

    }


    /* render question 1 start ****************************************/
    private void renderQuestion_1() {
        // The listener is attached before the adapter, so the spinner's automatic selection of the
        // first item also sets first_question_id and builds the checkbox list.
        spinner_question_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StringWithTag s = (StringWithTag) parent.getItemAtPosition(position);


                // the tag holds the question id
                Long key = s.tag;
                // The Long tag is turned back into the map key, e.g. tag 12 becomes "12", matching
                // the getString("id") key from questionMap.
                JSONObject selectedQuestion = question_map.get(String.valueOf(key));
                try {
                    first_question_id = selectedQuestion.getString("id");
                    renderQuestionSection();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(PivottableFilterActivity.this, String.valueOf(key), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // A new list each call, so the adapter below gets only the questions found in this pass.
        questions_list = new ArrayList<>();
        String forms = StoredSharedpreferences.getInstance(PivottableFilterActivity.this).getString("survey_forms");
        if (!forms.equals("{}") && !forms.equals("")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(forms);
                jsonData = new JSONObject(jsonObject.getString(survey_form_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");
                for (int i = 0; i < questionnaireArray.length(); i++) {

                    JSONObject request = (JSONObject) questionnaireArray.get(i);

                    // Only question types 2, 3 and 4 are offered for the first question and the
                    // checkbox list.
                    if (request.getString("question_type_id").equals("2") || request.getString("question_type_id").equals("3") || request.getString("question_type_id").equals("4")) {
                        // getInt needs a numeric id (a numeric string such as "12" also works);
                        // the same value becomes both the tag and the entry in question_ids.
                        questions_list.add(new StringWithTag(request.getString("question_text"), Long.valueOf(request.getInt("id"))));
                        question_ids.add(String.valueOf(request.getInt("id")));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            Toast.makeText(this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }

        ArrayAdapter<StringWithTag> adapter = new ArrayAdapter<StringWithTag>(this, android.R.layout.simple_spinner_item, questions_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_question_1.setAdapter(adapter);
    }
    /* render question 1 end ****************************************/


    private void renderQuestionSection() {
        String forms = StoredSharedpreferences.getInstance(PivottableFilterActivity.this).getString("survey_forms");
        if (!forms.equals("{}") && !forms.equals("")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(forms);
                jsonData = new JSONObject(jsonObject.getString(survey_form_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");

                // Clearing the map and views first keeps repeated spinner picks from stacking old
                // rows and stale checkboxes.
                selected_questions_list.clear();
                question_root.removeAllViews();
                for (int i = 0; i < questionnaireArray.length(); i++) {

                    JSONObject request = (JSONObject) questionnaireArray.get(i);

                    // The questionnaire id read as a string (e.g. "12") is matched against the ids
                    // stored via String.valueOf(getInt), so only type 2, 3 or 4 questions get a
                    // row.
                    if (question_ids.contains(request.getString("id"))) {

                        // The question chosen in spinner_question_1 gets no checkbox, so it cannot
                        // also be picked here.
                        if (request.getString("id").equals(first_question_id)) {
                            continue;
                        }
                        View questionView = getLayoutInflater().inflate(R.layout.question_selection_item_layout, null);

                        TextView questionTextview = questionView.findViewById(R.id.questionTextview);
                        questionTextview.setText(request.getString("question_text"));


                        CheckBox question_checkbox = questionView.findViewById(R.id.question_checkbox);

                        selected_questions_list.put(request.getString("id"), question_checkbox);
                        question_root.addView(questionView);

                        // Leaves select-all unchecked after a rebuild; if it was checked, the
                        // change fires its listener, which unchecks the boxes listed so far.
                        select_all_checkbox.setChecked(false);
                    }

                }
            } catch (Exception e) {

            }

        } else {

            Toast.makeText(this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Needs at least one checked question. Every filter value is written to shared preferences
     * before PivottableActivity starts, because that is where the values are passed. The Intent
     * carries only the form id.
     */
    public void apply_filer(View v) {

        // An empty string means no checkbox was checked.
        String selectedQuestions = setSelectedQuestions();
        if (selectedQuestions.equals("")) {
            Toast.makeText(this, "Select at least one question", Toast.LENGTH_SHORT).show();
        } else {

            StoredSharedpreferences.getInstance(this).putString("last_survey_form_id", survey_form_id);
            StoredSharedpreferences.getInstance(this).putString("selected_question_ids", selectedQuestions);
            Intent mIntent = new Intent(getApplicationContext(), PivottableActivity.class);
            mIntent.putExtra("survey_form_id", survey_form_id);
            // The dates are whatever text the fields show, in yyyy-MM-dd when set by the date
            // spinner or the pickers.
            StoredSharedpreferences.getInstance(this).putString("start_date", start_date.getText().toString());
            StoredSharedpreferences.getInstance(this).putString("end_date", end_date.getText().toString());
            StoredSharedpreferences.getInstance(this).putString("first_question_id", first_question_id);
            startActivity(mIntent);
        }
    }

    /**
     * Joins the ids of checked boxes with commas, e.g. ids 12 and 15 checked give "12,15," and
     * then "12,15" after the trailing comma is removed. The order follows HashMap iteration, not
     * screen order; nothing checked gives "".
     */
    private String setSelectedQuestions() {

        String questions = "";
        for (Map.Entry<String, CheckBox> entry : selected_questions_list.entrySet()) {

            String key = entry.getKey();
            CheckBox checkBox = entry.getValue();
            if (checkBox.isChecked()) {
                questions = questions + key + ",";
            }

        }



        questions = remove_last_character(questions);

        return questions;


    }

    /**
     * Removes at most one trailing comma; null or empty input comes back unchanged.
     */
    private String remove_last_character(String questions) {
        if (questions == null || questions.length() <= 0) {
            return questions;
        } else if (questions.charAt(questions.length() - 1) == ',') {
            questions = questions.substring(0, questions.length() - 1);
            return questions;
        } else {
            return questions;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {

        // Matches on the display text, so these labels must stay identical to the ones added to
        // categories in onCreate.
        String date = parent.getItemAtPosition(i).toString();
        if (date.equals("Today")) {
            start_date.setEnabled(false);
            end_date.setEnabled(false);
            start_date.setText(getDateString(0));
            end_date.setText(getDateString(0));

        } else if (date.equals("Yesterday")) {
            start_date.setEnabled(false);
            end_date.setEnabled(false);
            start_date.setText(getDateString(1));
            end_date.setText(getDateString(1));

        } else if (date.equals("Last 7 Days")) {
            start_date.setEnabled(false);
            end_date.setEnabled(false);
            // Start is seven days back and end is today, e.g. on the 10th the range is the 3rd to
            // the 10th.
            start_date.setText(getDateString(7));
            end_date.setText(getDateString(0));

        } else if (date.equals("Last 30 Days")) {
            start_date.setEnabled(false);
            end_date.setEnabled(false);
            start_date.setText(getDateString(30));
            end_date.setText(getDateString(0));

        } else if (date.equals("Lifetime")) {
            // Lifetime uses a fixed start date and leaves the fields' enabled state as the
            // previous choice set it.
            start_date.setText("2000-01-01");
            end_date.setText(getDateString(0));

        } else if (date.equals("Custom")) {
            start_date.setEnabled(true);
            end_date.setEnabled(true);

            // One Calendar is shared by both pickers, so each dialog opens on the date last picked
            // in either of them.
            final Calendar myCalendar = Calendar.getInstance();

            final DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                    start_date.setText(sdf.format(myCalendar.getTime()));
                }

            };

            start_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DatePickerDialog dp = new DatePickerDialog(PivottableFilterActivity.this, startDateListener, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));

                    // Start dates after today cannot be picked.
                    dp.getDatePicker().setMaxDate(System.currentTimeMillis());
                    dp.show();

                }
            });

            final DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                    end_date.setText(sdf.format(myCalendar.getTime()));
                }

            };

            end_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DatePickerDialog dp = new DatePickerDialog(PivottableFilterActivity.this, endDateListener, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));

                    // The end picker cannot go before the start field's date; if that text cannot
                    // be parsed, getDateFromString gives the current time, so the minimum becomes
                    // now.
                    dp.getDatePicker().setMinDate(getDateFromString(start_date.getText().toString()).getTime());
                    dp.getDatePicker().setMaxDate(System.currentTimeMillis());
                    dp.show();

                }
            });
        }
    }

    /**
     * Returns the date num days before today as yyyy-MM-dd in ASCII digits and the default time
     * zone. For example, 0 gives today and 1 gives yesterday.
     */
    public String getDateString(int num) {

        // Calendar.add rolls across month and year boundaries, e.g. 30 days back from the 5th of a
        // month lands in the previous month.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -num);


        Date date = cal.getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String strDate = dateFormat.format(date);
        return strDate;
    }

    /**
     * Parses yyyy-MM-dd as midnight in the default time zone; on a parse failure the error is
     * printed and the current time is returned.
     */
    public Date getDateFromString(String datetoSaved) {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = new Date();
        try {
            startDate = df.parse(datetoSaved);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return startDate;
    }

    /**
     * An empty date-range selection changes nothing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
