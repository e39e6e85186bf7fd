/*
 * Builds a response filter for one stored survey form: a date range, an exclude-skipped flag and a
 * set of chosen questions, which are written to shared preferences when applied. onCreate reads
 * the form id from the launching intent, loads that form's questionnaire from the stored
 * "survey_forms" JSON and indexes the questions by id in question_map. renderQuestionSection then
 * inflates one checkable row for each question that the stored "filter_type" admits and registers
 * each row's checkbox in selected_questions_list. The date spinner writes text into start_date and
 * end_date, and for Custom it attaches date pickers whose limits come from each other's text.
 * apply_filer reads those views and the checkbox map, stores the results and finishes with
 * RESULT_OK. Three chained spinners (question, condition, choice) fill the shared tempObject step
 * by step as selections are made.
 */
package com.valdatra.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.valdatra.R;
import com.valdatra.models.ConditionCreation;
import com.valdatra.models.StringWithTag;
import com.valdatra.utilities.StoredSharedpreferences;
import com.valdatra.utilities.Utility;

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

/**
 * The activity itself is the item listener only for the date-range spinner. The question,
 * condition and choice spinners get their own anonymous listeners, so the onItemSelected below
 * only ever receives date-range labels.
 */
public class ResponseFilterActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Holds the start of the range as plain text. apply_filer stores this text unchanged, and the
     * custom pickers parse it back with Utility.getDateFromString to set the other picker's limit.
     */
    TextView start_date;
    TextView end_date;
    /**
     * Day, weekday and month parts for a custom pick, plus the from and to labels.
     * setCustomDateVisibility shows or hides all of them together.
     */
    TextView startdate1,startdate2,startdate3,enddate1,enddate2,enddate3,from_label,to_label;
    View date_divider;
    LinearLayout datelayout;
    LayoutInflater inflater;
    LinearLayout question_root;
    CheckBox select_all_checkbox,exclude_skipped;
    /**
     * Reloaded from preferences by onCreate, renderQuestion and renderQuestionSection, so each of
     * those works on the form as it is stored at that moment.
     */
    JSONObject jsonData;
    JSONArray questionnaireArray;
    Spinner spinner_question;
    Spinner spinner_condition;
    Spinner spinner_choices;
    EditText value_text;
    /**
     * survey_form_id is the key into the stored forms JSON. apply_filer also saves it as
     * last_survey_form_id.
     */
    String survey_form_id,survey_form_name,survey_form_unique_key;
    LinearLayout question_condition;
    Button add_question_condition;
    ArrayList<ConditionCreation> conditionList;
    /**
     * One condition under construction, shared by the spinner listeners. Choosing a question sets
     * question_id, choosing an operator sets question_type and condition_id, and choosing a choice
     * sets answer_id. Because this is a single final instance, values from an earlier question
     * remain until a later selection overwrites them.
     */
    final ConditionCreation tempObject = new ConditionCreation("", "", "", "");
    /** Stored {@link android.widget.CheckBox} for further iterations.*/
    HashMap<String, CheckBox> selected_questions_list;
    /**
     * Question JSON keyed by the question's "id" as a string. questionMap fills it, and the
     * question and choice spinners read it. Example: a question with id 12 is stored under "12",
     * which matches String.valueOf(12L) built from a StringWithTag tag.
     */
    HashMap<String,JSONObject> question_map;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_filter_new);

        Intent intent = getIntent();
        // This id must be a key of the stored "survey_forms" object. Otherwise getString below
        // throws, the exception is caught, and the questionnaire stays empty.
        survey_form_id = intent.getStringExtra("survey_form_id");


        survey_form_name = intent.getStringExtra("survey_form_name");
        survey_form_unique_key = intent.getStringExtra("survey_form_unique_key");


        // These start empty so that questionMap and the row loops see zero questions when the
        // stored form is missing or fails to parse.
        jsonData = new JSONObject();
        questionnaireArray = new JSONArray();
        selected_questions_list =  new HashMap<String, CheckBox>();
        inflater=getLayoutInflater();
        select_all_checkbox=(CheckBox)findViewById(R.id.select_all_checkbox);
        start_date=(TextView)findViewById(R.id.start_date);
        startdate1=(TextView)findViewById(R.id.datestart1);
        startdate2=(TextView)findViewById(R.id.datestart2);
        startdate3=(TextView)findViewById(R.id.datestart3);
        end_date=(TextView)findViewById(R.id.end_date);
        enddate1=(TextView)findViewById(R.id.enddate1);
        enddate2=(TextView)findViewById(R.id.enddate2);
        enddate3=(TextView)findViewById(R.id.enddate3);
        date_divider=findViewById(R.id.view15);
        datelayout=(LinearLayout)findViewById(R.id.datelayout);
        from_label=(TextView)findViewById(R.id.textView24);
        to_label=(TextView)findViewById(R.id.textView40);
        exclude_skipped=(CheckBox)findViewById(R.id.exclude_skipped);
        question_map = new HashMap<>();
        conditionList = new ArrayList<ConditionCreation>();

        question_root=(LinearLayout)findViewById(R.id.question_root);
        question_condition=(LinearLayout)findViewById(R.id.question_condition);
        add_question_condition=(Button)findViewById(R.id.add_question_condition);

        // Logs a custom analytics event named GraphReport each time the screen is created.
        Answers.getInstance().logCustom(new CustomEvent("GraphReport"));

        //Configuring Toolbar here.
        if (Build.VERSION.SDK_INT >= 21) {
            // The toolbar's navigation button finishes without calling setResult, so the caller
            // receives RESULT_CANCELED.
            Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Get questions from SharedPreference
        String  survey_forms= StoredSharedpreferences.getInstance(this).getString("survey_forms");
        // Both "{}" and "" count as having no stored forms. The form's entry is read with
        // getString and parsed as a separate JSONObject whose "questionnaire" array lists the
        // questions. A JSONException at any step leaves the empty defaults in place.
        if(!survey_forms.equals("{}")  && !survey_forms.equals("")) {
            try  {
                JSONObject j_obj = new JSONObject(survey_forms);
                jsonData = new JSONObject(j_obj.getString(survey_form_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");
            } catch (JSONException j) {
                j.printStackTrace();
            }
        } else {
            Toast.makeText(this,"No Offline Stored Forms",Toast.LENGTH_SHORT).show();
        }


        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        spinner_question = (Spinner) findViewById(R.id.spinner_question);
        spinner_condition = (Spinner) findViewById(R.id.spinner_condition);
        spinner_choices = (Spinner) findViewById(R.id.spinner_choices);
        value_text = (EditText) findViewById(R.id.value_text);
        // Its labels are compared by exact text in onItemSelected, so renaming an entry in the
        // list below needs the same change there.
        spinner.setOnItemSelectedListener(this);
        // Create an ArrayAdapter using the list and a default spinner layout
        List<String> list = new ArrayList<String>();
        list.add("Today");
        list.add("Yesterday");
        list.add("Last 7 Days");
        list.add("Last 30 Days");
        list.add("Lifetime");
        list.add("Custom");

        // A plain string adapter: the text shown for each item is the same text that
        // onItemSelected stores and compares.
        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);



        // Applies the new state to every registered row: it checks each box and tints its parent
        // green, or clears the box and makes the parent transparent. Rows are found through
        // selected_questions_list, so only rows added by renderQuestionSection are affected.
        select_all_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (Map.Entry<String,CheckBox> entry : selected_questions_list.entrySet()) {

                    CheckBox chkbx = entry.getValue();
                    View v = (View) chkbx.getParent();
                    if (isChecked) {
                        v.setBackgroundColor(getResources().getColor(R.color.green_background));
                        chkbx.setChecked(true);
                    } else {
                        v.setBackgroundColor(getResources().getColor(R.color.trans));
                        chkbx.setChecked(false);
                    }

                }

            }
        });

        // Must run after the questionnaire is loaded above, because the map is built from whatever
        // questionnaireArray holds at this point.
        try {
            questionMap();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reloads jsonData and questionnaireArray from preferences again before inflating the
        // rows.
        renderQuestionSection();
    }

    /**
     * Indexes each questionnaire entry by its "id" string. A later entry with the same id replaces
     * the earlier one. An entry without "id" throws and stops the loop, keeping the entries
     * already added.
     */
    private void questionMap() throws JSONException {
        for (int i = 0; i < questionnaireArray.length(); i++) {

            JSONObject jObject = (JSONObject) questionnaireArray.get(i);
            question_map.put(jObject.getString("id"), jObject);
        }

    }


    /**
     * Fills the question spinner with a placeholder tagged 0, followed by every stored question of
     * type 1 to 5, each tagged with its numeric id. Choosing a real question looks it up in
     * question_map, records its id in tempObject and rebuilds the condition spinner for its type.
     * The placeholder skips those steps, but every selection, placeholder included, shows its tag
     * in a toast.
     */
    private void renderQuestion() {
        spinner_question.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StringWithTag swt = (StringWithTag) parent.getItemAtPosition(position);
                Long tag = swt.tag;
                // Tag 0 marks the placeholder, so no lookup is made. A question whose id is 0
                // takes this same path.
                if (!String.valueOf(tag).equals("0")) {
                    JSONObject q_obj = question_map.get(String.valueOf(tag));
                    try {
                        String question_type_id = q_obj.getString("question_type_id");
                        String question_id = q_obj.getString("id");
                        tempObject.question_id = question_id;
                        renderSpinnerCondition(question_type_id, question_id);
                    } catch (JSONException j) {
                        j.printStackTrace();
                    }
                }
                Toast.makeText(ResponseFilterActivity.this,
                        String.valueOf(tag),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        List<StringWithTag> list = new ArrayList<StringWithTag>();
        // Always the first item, so position 0 never refers to a real question.
        StringWithTag placeholder = new StringWithTag("--Select Question--", Long.valueOf(0));
        list.add(placeholder);

        String survey_forms = StoredSharedpreferences.getInstance(this).getString("survey_forms");
        if (!survey_forms.equals("{}") && !survey_forms.equals("")) {
            try {
                JSONObject j_obj = new JSONObject(survey_forms);
                jsonData = new JSONObject(j_obj.getString(survey_form_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");

                for (int i = 0; i < questionnaireArray.length(); i++) {

                    JSONObject jObject = (JSONObject) questionnaireArray.get(i);
                    // Only types 1 to 5 are listed, which are the types renderSpinnerCondition has
                    // operator lists for.
                    if (jObject.getString("question_type_id").equals("1") || jObject.getString("question_type_id").equals("2") || jObject.getString("question_type_id").equals("3") || jObject.getString("question_type_id").equals("4") || jObject.getString("question_type_id").equals("5")) {
                        // getInt reads the id as a number, so the tag is the numeric id. An id
                        // that cannot be read as an int throws, and the catch below ends the loop.
                        StringWithTag question_object = new StringWithTag(jObject.getString("question_text"), Long.valueOf(jObject.getInt("id")));
                        list.add(question_object);
                    }
                }
            } catch (JSONException j) {
                j.printStackTrace();
            }
        } else {
            Toast.makeText(this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }



        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_question.setAdapter(dataAdapter);
    }


    /**
     * Builds the operator list for the question's type and tags the operators from 1 upward in
     * list order. Type 1 gets two text operators, types 2 to 4 get is and is not, type 5 gets six
     * comparison operators, and any other type gets an empty list. Example: choosing >= for a type
     * 5 question sets condition_id to "4".
     */
    private void renderSpinnerCondition(String question_type_id,String question_id) {

        List<StringWithTag> list = new ArrayList<StringWithTag>();

        if(question_type_id.equals("1")){
            StringWithTag s1 = new StringWithTag("contains",Long.valueOf(1));
            list.add(s1);
            StringWithTag s2 = new StringWithTag("does not contains", Long.valueOf(2));
            list.add(s2);
        }else  if(question_type_id.equals("2") || question_type_id.equals("3") || question_type_id.equals("4")){
            StringWithTag s1 = new StringWithTag("is",Long.valueOf(1));
            list.add(s1);
            StringWithTag s2 = new StringWithTag("is not", Long.valueOf(2));
            list.add(s2);
        }else  if(question_type_id.equals("5")){
            StringWithTag s1 = new StringWithTag("<",Long.valueOf(1));
            list.add(s1);
            StringWithTag s2 = new StringWithTag("<=", Long.valueOf(2));
            list.add(s2);
            StringWithTag s3 = new StringWithTag(">",Long.valueOf(3));
            list.add(s3);
            StringWithTag s4 = new StringWithTag(">=", Long.valueOf(4));
            list.add(s4);
            StringWithTag s5 = new StringWithTag("=",Long.valueOf(5));
            list.add(s5);
            StringWithTag s6 = new StringWithTag("!=", Long.valueOf(6));
            list.add(s6);
        }


        // The listener captures question_type_id and question_id, so each rebuild of this spinner
        // replaces it with a listener bound to the newly chosen question.
        spinner_condition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StringWithTag swt = (StringWithTag) parent.getItemAtPosition(position);
                Long tag = swt.tag;

                // Every operator change clears value_text. Type 1 uses free text, types 2 to 4
                // switch to the choice spinner after rebuilding it for this question, and type 5
                // uses value_text with numeric input.
                if(question_type_id.equals("1")){
                    value_text.setText("");
                    value_text.setVisibility(View.VISIBLE);
                    spinner_choices.setVisibility(View.GONE);
                }else  if(question_type_id.equals("2") || question_type_id.equals("3") || question_type_id.equals("4")){
                    // If the choices cannot be read, the exception also skips the visibility
                    // changes below, so the previous input widgets stay as they were.
                    try {
                        renderSpinnerChoices(question_id);
                        value_text.setText("");
                        value_text.setVisibility(View.GONE);
                        spinner_choices.setVisibility(View.VISIBLE);
                    }catch (JSONException j){
                        j.printStackTrace();
                    }
                }else  if(question_type_id.equals("5")){
                    value_text.setText("");
                    value_text.setVisibility(View.VISIBLE);
                    value_text.setInputType(InputType.TYPE_CLASS_NUMBER);
                    spinner_choices.setVisibility(View.GONE);
                }

                // These run after the branch, including when rendering the choices failed.
                tempObject.question_type = question_type_id;
                tempObject.condition_id = String.valueOf(tag);
                Toast.makeText(ResponseFilterActivity.this,
                        String.valueOf(tag),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_condition.setAdapter(dataAdapter);
    }

    /**
     * Lists the entries of the question's "question" array by their "choice" text, each tagged
     * with its numeric "id". Selecting one stores that id as tempObject.answer_id. Throws
     * JSONException when the array or a field is missing; the listener and adapter are set only
     * after the loop, so the spinner keeps its previous contents in that case.
     */
    private void renderSpinnerChoices(String question_id) throws JSONException {

        List<StringWithTag> list = new ArrayList<StringWithTag>();
        JSONArray choices = question_map.get(question_id).getJSONArray("question");
        for (int i = 0; i < choices.length(); i++) {
            JSONObject jObject = (JSONObject) choices.get(i);
            StringWithTag question_object = new StringWithTag(jObject.getString("choice"), Long.valueOf(jObject.getInt("id")));
            list.add(question_object);
        }

        spinner_choices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StringWithTag swt = (StringWithTag) parent.getItemAtPosition(position);
                Long tag = swt.tag;
                // Stored as text, so an id of 7 becomes "7" in tempObject.
                tempObject.answer_id = String.valueOf(tag);
                Toast.makeText(ResponseFilterActivity.this,
                        String.valueOf(tag),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_choices.setAdapter(dataAdapter);
    }

    /**
     * Stores the start and end text and the exclude-skipped flag first, then checks the selection.
     * With no question checked it shows a toast and returns, leaving the screen open but with
     * those three values already written. Otherwise it stores the form id and the comma-joined
     * question ids and finishes with RESULT_OK and an empty intent, so the filter reaches the
     * caller only through preferences.
     */
    public void apply_filer(View view) {
        Intent i = new Intent();
        StoredSharedpreferences.getInstance(this).putString("start_date",start_date.getText().toString());
        StoredSharedpreferences.getInstance(this).putString("end_date",end_date.getText().toString());
        StoredSharedpreferences.getInstance(this).putBoolean("exclude_skipped", exclude_skipped.isChecked());

        String selected_question_ids = setSelectedQuestions();
        if(selected_question_ids.equals("")){
            Toast.makeText(this,"Select at least one question",Toast.LENGTH_SHORT).show();
            return;
        }
        StoredSharedpreferences.getInstance(this).putString("last_survey_form_id",survey_form_id);
        StoredSharedpreferences.getInstance(this).putString("selected_question_ids",selected_question_ids);
        setResult(RESULT_OK, i);

        finish();
    }

    /**
     * Joins the ids of checked rows with commas and then drops the trailing comma. Example: with
     * rows 3, 5 and 9 and only 3 and 9 checked, the text grows to "3,9," and ends as "3,9".
     * HashMap iteration order is unspecified, so the ids can come out in any order. With no row
     * checked the result is "".
     */
    private String setSelectedQuestions() {
        String selected_questions = "";
        for (Map.Entry<String,CheckBox> entry : selected_questions_list.entrySet()) {
            String key = entry.getKey();
            CheckBox chkbx = entry.getValue();
            if(chkbx.isChecked()){
                selected_questions += key+",";
            }
        }

        selected_questions = remove_last_character(selected_questions);
        return  selected_questions;
    }

    /**
     * Returns null or empty input unchanged and removes exactly one trailing comma, so "a,b,,"
     * becomes "a,b,".
     */
    private String remove_last_character(String question_id) {
        if (question_id == null || question_id.length() <= 0) {
            return question_id ;
        }
        char endChar = question_id.charAt(question_id.length() - 1);
        if (endChar == ',') {
            return question_id.substring(0, question_id.length() - 1);
        }else {
            return question_id;
        }
    }

    /**
     * Reloads the form and adds one checkable row per question, skipping type "0", according to
     * the stored "filter_type". all_type and individual_response_type add every remaining
     * question, word_type adds only type 1, attachment_type only type 8, and graph_type types 2 to
     * 5. Any other filter_type adds no rows. Each row's checkbox is registered under the question
     * id for select-all and apply_filer.
     */
    private void renderQuestionSection() {
        // Get questions from SharedPreference
        String  survey_forms= StoredSharedpreferences.getInstance(this).getString("survey_forms");
        if(!survey_forms.equals("{}")  && !survey_forms.equals("")) {
            try {
                JSONObject j_obj = new JSONObject(survey_forms);
                jsonData = new JSONObject(j_obj.getString(survey_form_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");
                // Any exception inside this loop, such as a question missing a field, is caught
                // below without a message and ends row creation, keeping the rows already added.
                for (int i = 0; i < questionnaireArray.length(); i++) {
                    JSONObject object = (JSONObject) questionnaireArray.get(i);
                    final String question_type_id = object.getString("question_type_id");

                    // Type 0 questions never get a row, whatever the filter type.
                    if(!object.getString("question_type_id").equals("0")){

                    if(StoredSharedpreferences.getInstance(this).getString("filter_type").equals("all_type")){
                        // Inflated without a parent and then added to question_root. The row and
                        // checkbox are final so the click listener can toggle them; a tap anywhere
                        // on the row flips the checkbox and switches the background between green
                        // and transparent.
                        final View view= inflater.inflate(R.layout.question_selection_item_layout,null);
                        TextView question=(TextView)view.findViewById(R.id.questionTextview);
                        question.setText(object.getString("question_text"));
                        final CheckBox selection_checkbox=(CheckBox)view.findViewById(R.id.question_checkbox);
                        ImageView type_image=(ImageView)view.findViewById(R.id.question_type_image);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View vi) {
                                if (selection_checkbox.isChecked()){
                                    view.setBackgroundColor(getResources().getColor(R.color.trans));
                                    selection_checkbox.setChecked(false);
                                } else {
                                    view.setBackgroundColor(getResources().getColor(R.color.green_background));
                                    selection_checkbox.setChecked(true);
                                }
                            }
                        });
                        image_render(type_image, question_type_id);

                        // Keyed by question id, so a repeated id replaces the earlier checkbox in
                        // the map while both rows stay on screen.
                        selected_questions_list.put(object.getString("id"),selection_checkbox);
                        question_root.addView(view);

                    }else if(StoredSharedpreferences.getInstance(this).getString("filter_type").equals("word_type")){
                        if(object.getString("question_type_id").equals("1")) {
                            final View view = inflater.inflate(R.layout.question_selection_item_layout, null);
                            TextView question = (TextView) view.findViewById(R.id.questionTextview);
                            question.setText(object.getString("question_text"));
                            final CheckBox selection_checkbox = (CheckBox) view.findViewById(R.id.question_checkbox);
                            ImageView type_image = (ImageView) view.findViewById(R.id.question_type_image);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View vi) {
                                    if (selection_checkbox.isChecked()) {
                                        view.setBackgroundColor(getResources().getColor(R.color.trans));
                                        selection_checkbox.setChecked(false);
                                    } else {
                                        view.setBackgroundColor(getResources().getColor(R.color.green_background));
                                        selection_checkbox.setChecked(true);
                                    }
                                }
                            });
                            image_render(type_image, question_type_id);
                            selected_questions_list.put(object.getString("id"), selection_checkbox);
                            question_root.addView(view);
                        }
                    }
                    else if(StoredSharedpreferences.getInstance(this).getString("filter_type").equals("attachment_type")){
                        if(object.getString("question_type_id").equals("8")) {
                            final View view = inflater.inflate(R.layout.question_selection_item_layout, null);
                            TextView question = (TextView) view.findViewById(R.id.questionTextview);
                            question.setText(object.getString("question_text"));
                            final CheckBox selection_checkbox = (CheckBox) view.findViewById(R.id.question_checkbox);
                            ImageView type_image = (ImageView) view.findViewById(R.id.question_type_image);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View vi) {
                                    if (selection_checkbox.isChecked()) {
                                        view.setBackgroundColor(getResources().getColor(R.color.trans));
                                        selection_checkbox.setChecked(false);
                                    } else {
                                        view.setBackgroundColor(getResources().getColor(R.color.green_background));
                                        selection_checkbox.setChecked(true);
                                    }
                                }
                            });
                            image_render(type_image, question_type_id);
                            selected_questions_list.put(object.getString("id"), selection_checkbox);
                            question_root.addView(view);
                        }
                    }else if(StoredSharedpreferences.getInstance(this).getString("filter_type").equals("graph_type")){
                        if(object.getString("question_type_id").equals("2") || object.getString("question_type_id").equals("3") || object.getString("question_type_id").equals("4") || object.getString("question_type_id").equals("5")) {
                            final View view = inflater.inflate(R.layout.question_selection_item_layout, null);
                            TextView question = (TextView) view.findViewById(R.id.questionTextview);
                            question.setText(object.getString("question_text"));
                            final CheckBox selection_checkbox = (CheckBox) view.findViewById(R.id.question_checkbox);
                            ImageView type_image = (ImageView) view.findViewById(R.id.question_type_image);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View vi) {
                                    if (selection_checkbox.isChecked()) {
                                        view.setBackgroundColor(getResources().getColor(R.color.trans));
                                        selection_checkbox.setChecked(false);
                                    } else {
                                        view.setBackgroundColor(getResources().getColor(R.color.green_background));
                                        selection_checkbox.setChecked(true);
                                    }
                                }
                            });
                            image_render(type_image, question_type_id);
                            selected_questions_list.put(object.getString("id"), selection_checkbox);
                            question_root.addView(view);
                        }
                    }

                    // A separate if rather than part of the chain above. filter_type holds a
                    // single string, so at most one of these branches matches for a given
                    // question.
                    if(StoredSharedpreferences.getInstance(this).getString("filter_type").equals("individual_response_type")){
                        final View view= inflater.inflate(R.layout.question_selection_item_layout,null);
                        TextView question=(TextView)view.findViewById(R.id.questionTextview);
                        question.setText(object.getString("question_text"));
                        final CheckBox selection_checkbox=(CheckBox)view.findViewById(R.id.question_checkbox);
                        ImageView type_image=(ImageView)view.findViewById(R.id.question_type_image);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View vi) {
                                if (selection_checkbox.isChecked()){
                                    view.setBackgroundColor(getResources().getColor(R.color.trans));
                                    selection_checkbox.setChecked(false);
                                } else {
                                    view.setBackgroundColor(getResources().getColor(R.color.green_background));
                                    selection_checkbox.setChecked(true);
                                }
                            }
                        });
                        image_render(type_image, question_type_id);

                        selected_questions_list.put(object.getString("id"),selection_checkbox);
                        question_root.addView(view);

                    }
                    }
                }
            } catch( Exception e ) {

            }
        } else {
            Toast.makeText(this,"No Offline Stored Forms",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sets the type icon for types 0 to 8 and returns the same ImageView. For any other type the
     * image from the layout is left unchanged.
     */
    ImageView image_render(ImageView type_image, String question_type_id) {

        if (question_type_id.equals("0")) {
            type_image.setImageResource(R.drawable.satements10);
        } else if (question_type_id.equals("1")) {
            type_image.setImageResource(R.drawable.shorttext5);
        } else if (question_type_id.equals("2")) {
            type_image.setImageResource(R.drawable.checkbox10);
        } else if (question_type_id.equals("3")) {
            type_image.setImageResource(R.drawable.multiple10);
        } else if (question_type_id.equals("4")) {
            type_image.setImageResource(R.drawable.dropdown10);
        } else if (question_type_id.equals("5")) {
            type_image.setImageResource(R.drawable.star10);
        } else if (question_type_id.equals("6")) {
            type_image.setImageResource(R.drawable.ranking10);
        } else if (question_type_id.equals("7")) {
            type_image.setImageResource(R.drawable.datetime10);
        } else if (question_type_id.equals("8")) {
            type_image.setImageResource(R.drawable.image10);
        }
        return type_image;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
//each item click
        String item = parent.getItemAtPosition(position).toString();
        // Stores the label itself, such as "Last 7 Days", rather than its position.
        StoredSharedpreferences.getInstance(this).putString("date_range_selected", item);
        // Fixed ranges hide the custom widgets and pass a day count to Utility.getDateString.
        // Today uses 0 for both ends, Yesterday uses 1 for both, the 7-day and 30-day ranges use 7
        // or 30 for the start and 0 for the end, and Lifetime uses a fixed start string. Custom
        // leaves the current text in place.
        if(item.equals("Today")) {
            setCustomDateVisibility(View.GONE);
            start_date.setText(Utility.getDateString(0));
            end_date.setText(Utility.getDateString(0));
        } else if(item.equals("Yesterday")) {
            setCustomDateVisibility(View.GONE);
            start_date.setText(Utility.getDateString(1));
            end_date.setText(Utility.getDateString(1));
        } else if(item.equals("Last 7 Days")) {
            setCustomDateVisibility(View.GONE);
            start_date.setText(Utility.getDateString(7));
            end_date.setText(Utility.getDateString(0));
        } else if(item.equals("Last 30 Days")) {
            setCustomDateVisibility(View.GONE);
            start_date.setText(Utility.getDateString(30));
            end_date.setText(Utility.getDateString(0));
        } else if(item.equals("Lifetime")) {
            setCustomDateVisibility(View.GONE);
            start_date.setText("2000-01-01");
            end_date.setText(Utility.getDateString(0));
        } else if(item.equals("Custom")) {
            setCustomDateVisibility(View.VISIBLE);
            // One Calendar shared by both pickers, so each dialog opens at the date last chosen in
            // either of them.
            final Calendar myCalendar = Calendar.getInstance();

            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                    // The chosen date is formatted and then parsed back through
                    // Utility.getDateFromString before the display parts are taken from it.
                    Date dates= Utility.getDateFromString(sdf.format(myCalendar.getTime()));

                    String weekday  = (String) DateFormat.format("EEE", dates);
                    String day  = (String) DateFormat.format("dd", dates);
                    String month  = (String) DateFormat.format("MMM", dates);

                    // Field 1 gets the two-digit day, field 2 the short weekday and field 3 the
                    // short month name.
                    startdate1.setText(day);
                     startdate2.setText(weekday);
                      startdate3.setText(month);
                    // The same yyyy-MM-dd text the end picker later reads back as its minimum
                    // date.
                    start_date.setText(sdf.format(myCalendar.getTime()));

                }

            };

            // Listeners are attached only when Custom is chosen. They stay attached if another
            // range is chosen afterwards, so taps still open the pickers.
            start_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog d= new DatePickerDialog(ResponseFilterActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // The start date can be no later than the current end_date text, nor than now.
                    d.getDatePicker().setMaxDate(Math.min(System.currentTimeMillis(), Utility.getDateFromString(end_date.getText().toString()).getTime()));

                    d.show();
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
                    Date dates= Utility.getDateFromString(sdf.format(myCalendar.getTime()));

                    String weekday  = (String) DateFormat.format("EEE", dates);
                    String day  = (String) DateFormat.format("dd", dates);
                    String month  = (String) DateFormat.format("MMM", dates);

                    enddate1.setText(day);
                        enddate2.setText(weekday);
                         enddate3.setText(month);
                    // The start picker reads this text back to cap its maximum date.
                    end_date.setText(sdf.format(myCalendar.getTime()));

                }

            };

            end_date.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DatePickerDialog d=new DatePickerDialog(ResponseFilterActivity.this, date_end, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // Reads start_date back as the lower bound, so the end date can only be picked
                    // on or after the current start date.
                    Date dates= Utility.getDateFromString(start_date.getText().toString());
                    d.getDatePicker().setMinDate(dates.getTime());
                    d.getDatePicker().setMaxDate(System.currentTimeMillis()); //set maximum date to current date
                    d.show();
                }
            });

        }

    }
    /**
     * Applies one visibility to all ten custom-range widgets, so the labels and the day, weekday
     * and month fields appear and disappear together.
     */
    void setCustomDateVisibility(int visibility) {
        datelayout.setVisibility(visibility);
        date_divider.setVisibility(visibility);
        from_label.setVisibility(visibility);
        to_label.setVisibility(visibility);
         startdate1.setVisibility(visibility);
            enddate1.setVisibility(visibility);
           startdate2.setVisibility(visibility);
        enddate2.setVisibility(visibility);
            startdate3.setVisibility(visibility);
        enddate3.setVisibility(visibility);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    /**
     * Forwards to the listener set in the Custom branch. Before Custom has been chosen no listener
     * is attached, and nothing opens.
     */
    public void open_start_date(View view) {
        start_date.performClick();
    }

    public void open_end_date(View view) {
        end_date.performClick();
    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED and nothing is written
     * here.
     */
    public void cancel(View view) {
        finish();
    }
}
