/*
 * Lets the user build and save jump logic for one survey question: ordered cases, each a list of
 * conditions on earlier questions with a question to jump to, plus an else target used when no
 * case matches. onCreate loads the chosen form's questionnaire from shared preferences, indexes it
 * in question_map and, if stored logic exists for this question, rebuilds it on screen.
 * add_condition_layout and add_subcondition_layout inflate case and condition rows, and the render
 * methods fill their spinners so that each choice drives the next: question, then operator, then
 * answer. save_jump_condition reads every row back from the view tree into one JSON object, and
 * saveLoopCondtion posts it. The else spinner stays null until something is rendered, and both
 * saving and deleting check it first.
 */
package com.valdatra.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.models.StringWithTag;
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

/**
 * Expects the extras question_id and question_no; question_no must parse as an integer, because it
 * is compared with every question's question_no to split sources from targets.
 */
public class AddDependencyActivity extends AppCompatActivity {

    /**
     * The stored form for surveyform_id; each render method parses it again from preferences and
     * reassigns it.
     */
    JSONObject jsonData;
    /**
     * The form's "questionnaire" array, reassigned along with jsonData on every render.
     */
    JSONArray questionnaireArray;
    /**
     * question_id keys the stored dependency entry and is sent as responded_qqid; question_no
     * decides which questions can be conditions (at or before it) and which can be targets (after
     * it).
     */
    String survey_form_unique_key, survey_form_name, question_id, screen_no, question_no;
    /**
     * spinner_question_list holds one inner list per case, at the case's position in
     * add_condition_view, with the question spinners of that case's rows.
     */
    ArrayList<ArrayList<Spinner>> spinner_question_list, spinner_inner_operator_list, spinner_answer_list, spinner_outer_operator_list;
    /**
     * Each case's then-target spinner, appended in creation order and removed by identity when its
     * case is removed.
     */
    ArrayList<Spinner> spinner_else_move_to_question_list;
    /**
     * Question id as a string mapped to its question object; it is filled once by questionMap in
     * onCreate and used to look up a question's type and choices.
     */
    HashMap<String, JSONObject> question_map;
    /**
     * surveyform_id is the key into the stored survey_forms object.
     */
    String first_question_id, second_question_id, surveyform_id;
    /**
     * Holds the case layouts; their order here is the case order that save_jump_condition sends as
     * case_no.
     */
    LinearLayout add_condition_view;
    EditText start_date, end_date;
    /**
     * The overall else spinner; null until render_for_first_time or renderDependency runs, and
     * save and delete do nothing useful while it is null.
     */
    Spinner else_move_to_question_final;
    /**
     * Request body sent by save and delete; put replaces existing keys, so a later save overwrites
     * what an aborted one left behind.
     */
    JSONObject condition_request;
    Button save_jump_condition;
    ImageView save_jump_condition_image, delete_jump_condition_image;
    /**
     * While this text is visible no editor has been opened, which onBackPressed uses to skip the
     * discard prompt.
     */
    TextView no_data_text;
    FloatingActionButton add_first_condition;
    Button cancel_button, save_button;
    RelativeLayout cardview3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dependency_new);
        cardview3 = findViewById(R.id.cardview3);
        no_data_text = findViewById(R.id.no_data_text);
        Intent intent = getIntent();
        spinner_question_list = new ArrayList<>();
        spinner_inner_operator_list = new ArrayList<>();
        spinner_answer_list = new ArrayList<>();
        spinner_outer_operator_list = new ArrayList<>();
        spinner_else_move_to_question_list = new ArrayList<>();
        add_first_condition = findViewById(R.id.add_first_condition);
        cancel_button = findViewById(R.id.cancel);
        save_button = findViewById(R.id.save_rearrangement_button);
        save_jump_condition_image = findViewById(R.id.save_jump_condition_image);
        delete_jump_condition_image = findViewById(R.id.delete_jump_condition_image);

        // Made before any listener can fire, since save_jump_condition writes into it without
        // creating it.
        condition_request = new JSONObject();

        question_id = intent.getStringExtra("question_id");

        // Set to "1" here; no shown code reads it.
        screen_no = "1";

        question_no = intent.getStringExtra("question_no");

        // Id of the form being edited, stored under "survey_form_id_new" by an earlier screen.
        surveyform_id = StoredSharedpreferences.getInstance(AddDependencyActivity.this).getString("survey_form_id_new");

        jsonData = new JSONObject();
        questionnaireArray = new JSONArray();

        add_condition_view = findViewById(R.id.add_condition_view);
        // Looks up the same view id as save_button, so both fields hold the same button.
        save_jump_condition = findViewById(R.id.save_rearrangement_button);
        question_map = new HashMap<>();
        start_date = findViewById(R.id.datestart2);
        end_date = findViewById(R.id.enddate2);

        add_first_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                render_for_first_time();
            }
        });

        // The button and the image below both run the same save; a JSONException is only printed
        // and nothing is sent.
        save_jump_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    save_jump_condition(view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        save_jump_condition_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    save_jump_condition(view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        delete_jump_condition_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (else_move_to_question_final != null) {
                        // Saving an empty case list removes the jump logic
                        condition_request = new JSONObject();
                        condition_request.put("responded_qqid", question_id);
                        // The else target is kept from the current selection, so only the cases
                        // are cleared.
                        Long else_move_to_qid = ((StringWithTag) else_move_to_question_final.getSelectedItem()).tag;
                        condition_request.put("else_qqid", String.valueOf(else_move_to_qid));
                        JSONArray case_array = new JSONArray();
                        condition_request.put("case", case_array);
                        saveLoopCondtion(condition_request);
                    } else {
                        Toast.makeText(AddDependencyActivity.this, "There is no jump logic to delete.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Toolbar navigation is wired only on API 21 and up, and goes through onBackPressed so the
        // discard prompt still applies.
        if (android.os.Build.VERSION.SDK_INT >= 21)
        {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // survey_forms is a JSON object keyed by form id; "{}" or an empty string means nothing is
        // stored offline, and the screen then stays empty apart from a toast.
        String survey_forms = StoredSharedpreferences.getInstance(this).getString("survey_forms");
        if (!survey_forms.equals("{}") && !survey_forms.equals("")) {
            try {
                JSONObject survey_form = new JSONObject(survey_forms);
                // Each form is stored as a JSON string inside the outer object, so it is read with
                // getString and parsed a second time.
                jsonData = new JSONObject(survey_form.getString(surveyform_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");
                // Must run before any row is rendered, since the question spinner's listener reads
                // question_map.
                questionMap();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }

        try {
            // dependency_json maps question ids to stored logic; only when this question has an
            // entry is it rendered and the editor shown, otherwise the add button remains.
            String dependency_jsonn = StoredSharedpreferences.getInstance(AddDependencyActivity.this).getString("dependency_json");
            if(!dependency_jsonn.equals("")){
                JSONObject dependency_json = new JSONObject(dependency_jsonn);

                if (dependency_json.has(question_id)){
                    JSONObject condition_json = dependency_json.getJSONObject(question_id);
                    renderDependency(condition_json);
                    add_first_condition.hide();
                    no_data_text.setVisibility(View.GONE);
                    cancel_button.setVisibility(View.VISIBLE);
                    save_button.setVisibility(View.VISIBLE);
                    cardview3.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an empty editor: an else spinner with its first target selected, one case at position
     * 0 and one row at position 0 inside it, so neither can be removed.
     */
    void render_for_first_time() {
        cancel_button.setVisibility(View.VISIBLE);
        save_button.setVisibility(View.VISIBLE);
        cardview3.setVisibility(View.VISIBLE);
        add_first_condition.hide();
        no_data_text.setVisibility(View.GONE);
        else_move_to_question_final = findViewById(R.id.spinner);
        renderQuestionMoveTo(else_move_to_question_final, null);
        View newCondition_layout = add_condition_layout(0, null);
        add_subcondition_layout(newCondition_layout, 0, 0, null, null, null, null);
    }

    /**
     * Rebuilds stored logic of the shape {else_qqid, case:[{then_qqid, conditions:[{qqid,
     * relational_operation_id, set_value, logical_operator}]}]}, the same keys save_jump_condition
     * writes. Cases and rows are added at i and j in order, so each insert lands at the end of its
     * container. A missing key throws JSONException, which the caller catches, leaving whatever
     * was built so far.
     */
    private void renderDependency(JSONObject condition_json) throws JSONException {

        String else_move_to_qid = condition_json.getString("else_qqid");
        else_move_to_question_final = findViewById(R.id.spinner);
        renderQuestionMoveTo(else_move_to_question_final, else_move_to_qid);

        JSONArray condition_array = condition_json.getJSONArray("case");
        for(int i = 0; i < condition_array.length(); i++){
            JSONObject case_json = condition_array.getJSONObject(i);
            String then_move_to_qid = case_json.getString("then_qqid");

            View condition = add_condition_layout(i, then_move_to_qid);

            JSONArray subcondition_array = case_json.getJSONArray("conditions");
            for(int j = 0; j < subcondition_array.length(); j++){

                String question_qqid = subcondition_array.getJSONObject(j).getString("qqid");
                String inner_operator_qqid = subcondition_array.getJSONObject(j).getString("relational_operation_id");
                String value = subcondition_array.getJSONObject(j).getString("set_value");
                String outer_operator_qqid = subcondition_array.getJSONObject(j).getString("logical_operator");

                add_subcondition_layout(condition, j, i, question_qqid, inner_operator_qqid, value, outer_operator_qqid);
            }
        }
    }

    /**
     * Inflates a case, inserts an empty list into spinner_question_list and the layout into
     * add_condition_view at the same index, and returns the layout so the caller can add rows to
     * it. index must lie between 0 and the current number of cases, or both inserts throw. For
     * example, pressing add on the case at position 1 inserts a new case at 2, with its first row
     * at 0.
     */
    private View add_condition_layout(int index, String then_move_to_qid) {

        final View condition_layout = getLayoutInflater().inflate(R.layout.condition_layout, null);
        final TextView condition_text = condition_layout.findViewById(R.id.condition_text);
        final ImageView add_another_condition_layout = condition_layout.findViewById(R.id.add_another_condition_layout);
        add_another_condition_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, because cases added or removed earlier shift
                // it from the value it was created with.
                int index = ((ViewGroup) condition_layout.getParent()).indexOfChild(condition_layout);
                View newCondition_layout = add_condition_layout(index + 1, null);
                add_subcondition_layout(newCondition_layout, 0, index + 1, null, null, null, null);
            }
        });

        final Spinner else_move_to_question_condition = condition_layout.findViewById(R.id.else_move_to_question_condition);
        ImageView remove_condition_layout = condition_layout.findViewById(R.id.remove_condition_layout);
        // Only the first case is created at position 0; every case added later goes after an
        // existing one, so the first case can never be removed and is the only one labelled "If".
        if (index == 0) {
            remove_condition_layout.setVisibility(View.GONE);
            condition_text.setText("If");
        }
        remove_condition_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The case's list is at its position now, not at the one it was made at.
                int index = add_condition_view.indexOfChild(condition_layout);
                add_condition_view.removeView(condition_layout);
                spinner_else_move_to_question_list.remove(else_move_to_question_condition);
                spinner_question_list.remove(index);
            }
        });

        // Inserting at the same index keeps this list parallel with add_condition_view's children,
        // which add_subcondition_layout relies on through condition_index.
        spinner_question_list.add(index, new ArrayList<Spinner>());

        renderQuestionMoveTo(else_move_to_question_condition, then_move_to_qid);
        spinner_else_move_to_question_list.add(else_move_to_question_condition);

        // Added last, so the spinners are already filled when the case appears.
        add_condition_view.addView(condition_layout, index);

        return condition_layout;
    }

    /**
     * Inflates one condition row; index is its position inside the case's add_subcondition_view,
     * and condition_index is the case's position in both add_condition_view and
     * spinner_question_list. The four trailing arguments are stored ids and a value to preselect,
     * or null for a blank row.
     */
    private void add_subcondition_layout(final View condition_layout, final int index, final int condition_index, final String question_qqid, final String inner_operator_qqid, final String value, final String outer_operator_qqid) {

        final LinearLayout add_subcondition_view = condition_layout.findViewById(R.id.add_subcondition_view);
        final View subcondition_layout = getLayoutInflater().inflate(R.layout.sub_condition_layout, null);
        ImageView add_subcondition_layout = subcondition_layout.findViewById(R.id.add_subcondition_layout);
        add_subcondition_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the row's and the case's positions are read at click time; the new row goes
                // directly below this one.
                final int index = ((ViewGroup) subcondition_layout.getParent()).indexOfChild(subcondition_layout);
                add_subcondition_layout(condition_layout, index + 1, add_condition_view.indexOfChild(condition_layout), null, null, null, null);
            }
        });

        // The same list object stored in the case's slot, so adding or removing here changes the
        // slot itself.
        final ArrayList<Spinner> spinner_question_list_temp = spinner_question_list.get(condition_index);

        final Spinner spinner_question = subcondition_layout.findViewById(R.id.spinner_question);
        final Spinner spinner_inner_operator = subcondition_layout.findViewById(R.id.spinner_inner_operator);
        final Spinner spinner_answer = subcondition_layout.findViewById(R.id.spinner_answer);
        final EditText edittext_answer = subcondition_layout.findViewById(R.id.edittext_answer);
        final Spinner spinner_outer_operator = subcondition_layout.findViewById(R.id.spinner_outer_operator);
        ImageView remove_subcondition_image = subcondition_layout.findViewById(R.id.remove_subcondition_layout);
        // The first row of a case hides its remove button, so each case keeps at least that row.
        if (index == 0) {
            remove_subcondition_image.setVisibility(View.GONE);
        }
        remove_subcondition_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_subcondition_view.removeView(subcondition_layout);
                spinner_question_list_temp.remove(spinner_question);
                // The list is stored back at the case's current position, which can differ from
                // condition_index after other cases move.
                spinner_question_list.set(add_condition_view.indexOfChild(condition_layout), spinner_question_list_temp);
            }
        });

        // The outer operator is rendered before the question spinner, whose first selection fills
        // the operator and answer views.
        renderOuterOperator(spinner_outer_operator, outer_operator_qqid);
        renderQuestionDependsOn(spinner_question, spinner_inner_operator, spinner_answer, edittext_answer, question_qqid, inner_operator_qqid, value);

        spinner_question_list_temp.add(spinner_question);
        spinner_question_list.set(condition_index, spinner_question_list_temp);

        add_subcondition_view.addView(subcondition_layout, index);
    }

    /**
     * Offers OR with tag 0 and AND with tag 1; the stored logical_operator is used directly as the
     * list position, which works because each tag equals its position, so "1" selects AND.
     */
    private void renderOuterOperator(final Spinner spinner, String outer_operator_qqid) {
        List<StringWithTag> operators = new ArrayList<>();
        operators.add(new StringWithTag("OR", (long) 0));
        operators.add(new StringWithTag("AND", (long) 1));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Long outer_operator = ((StringWithTag) parent.getItemAtPosition(position)).tag;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, operators);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        if (outer_operator_qqid != null) {
            spinner.setSelection(Integer.valueOf(outer_operator_qqid));
        }
    }

    /**
     * Fills a target spinner with questions whose question_no is above the current one, in
     * questionnaire order, then "Default End" with tag -1. question_id_list runs parallel to the
     * adapter, so a stored id maps to its position: with current question_no 3 and questions 1 to
     * 5, the list is 4, 5, Default End, and a stored "-1" selects position 2.
     */
    private void renderQuestionMoveTo(final Spinner spinner, String then_move_to_question_qq_id) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        List<Integer> question_id_list = new ArrayList<>();
        List<StringWithTag> questions = new ArrayList<>();

        String survey_forms = StoredSharedpreferences.getInstance(this).getString("survey_forms");
        // With no stored forms the spinner gets an empty adapter and nothing can be selected in
        // it.
        if (!survey_forms.equals("{}") && !survey_forms.equals("")) {
            try {
                JSONObject survey_form = new JSONObject(survey_forms);
                jsonData = new JSONObject(survey_form.getString(surveyform_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");
                // Only questions after the current one can be jump targets
                for (int i = 0; i < questionnaireArray.length(); i++) {
                    JSONObject question = (JSONObject) questionnaireArray.get(i);
                    if (Integer.valueOf(question.getString("question_no")) > Integer.valueOf(question_no)) {
                        questions.add(new StringWithTag(question.getString("question_text"), (long) question.getInt("id")));
                        question_id_list.add(question.getInt("id"));
                    }
                }
                questions.add(new StringWithTag("Default End", (long) -1));
                question_id_list.add(-1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }

        ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, questions);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        if (then_move_to_question_qq_id != null) {
            // Integer.valueOf parses the stored id, so "9" finds the boxed 9 in the list and
            // selects its position.
            spinner.setSelection(question_id_list.indexOf(Integer.valueOf(then_move_to_question_qq_id)));
        }
    }

    /**
     * Fills a row's question spinner with questions at or before the current one whose type is 1
     * to 5, each tagged with its id. Choosing one renders that question's operators and answer
     * input; only the first selection event, the one Android delivers for the initial or restored
     * item, passes in the stored operator and value.
     */
    private void renderQuestionDependsOn(final Spinner spinner, final Spinner spinner_inner_operator, final Spinner spinner_answer, final EditText edittext_answer, String question_qqid, final String inner_operator_qqid, final String value) {

        // A one-element array, because the anonymous listener can only capture effectively final
        // locals yet has to change this flag.
        final boolean[] firstime = {true};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Long depends_on_question_qq_id = ((StringWithTag) parent.getItemAtPosition(position)).tag;
                // A tag of 0 leaves the operator and answer views as they are.
                if (String.valueOf(depends_on_question_qq_id).equals("0")) {

                } else {
                    // The id is turned back into a string to match questionMap's keys.
                    JSONObject question = question_map.get(String.valueOf(depends_on_question_qq_id));
                    try {

                        String question_type_id = question.getString("question_type_id");
                        String question_id = question.getString("id");
                        // The stored operator and value are only restored on the first selection
                        if (firstime[0] == true) {
                            firstime[0] = false;
                            renderSpinnerCondition(question_type_id, question_id, spinner_inner_operator, spinner_answer, edittext_answer, inner_operator_qqid, value);
                        } else {
                            renderSpinnerCondition(question_type_id, question_id, spinner_inner_operator, spinner_answer, edittext_answer, null, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        List<StringWithTag> depends_on_questions = new ArrayList<>();
        List<Integer> depends_on_questions_id_list = new ArrayList<>();

        String survey_forms = StoredSharedpreferences.getInstance(this).getString("survey_forms");
        if (!survey_forms.equals("{}") && !survey_forms.equals("")) {
            try {
                JSONObject survey_form = new JSONObject(survey_forms);
                jsonData = new JSONObject(survey_form.getString(surveyform_id));
                questionnaireArray = jsonData.getJSONArray("questionnaire");
                for (int i = 0; i < questionnaireArray.length(); i++) {
                    JSONObject question = (JSONObject) questionnaireArray.get(i);
                    // The current question itself is included, since its question_no is not above
                    // its own.
                    if (Integer.valueOf(question.getString("question_no")) <= Integer.valueOf(question_no)) {
                        if (question.getString("question_type_id").equals("1") || question.getString("question_type_id").equals("2") || question.getString("question_type_id").equals("3") || question.getString("question_type_id").equals("4") || question.getString("question_type_id").equals("5")) {
                            depends_on_questions.add(new StringWithTag(question.getString("question_text"), (long) question.getInt("id")));
                            depends_on_questions_id_list.add(question.getInt("id"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        }

        ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, depends_on_questions);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        if (question_qqid != null) {
            // The stored id is mapped to an adapter position through the parallel id list.
            spinner.setSelection(depends_on_questions_id_list.indexOf(Integer.valueOf(question_qqid)));
        }
    }

    /**
     * Builds the operator list for a question type: type 1 (text) gets ids 5 to 10, types 2 to 4
     * (choices) get 5 and 6, and type 5 (number) gets 1 to 6. Tags are the ids sent as
     * relational_operation_id, and operator_qqid_list maps a stored id to its position: for type
     * 5, a stored "3" selects position 2, Greater than. Any other type gets an empty list. The
     * operator listener then sets up the matching answer input.
     */
    private void renderSpinnerCondition(final String question_type_id, final String question_id, final Spinner spinner, final Spinner spinner_answer, final EditText edittext_answer, String inner_operator_qqid, final String value) {

        List<StringWithTag> operators = new ArrayList<>();
        List<Integer> operator_qqid_list = new ArrayList<>();

        if (question_type_id.equals("1")) {
            operator_qqid_list = new ArrayList<>();
            operators.add(new StringWithTag("Equals to ( = )", (long) 5));
            operator_qqid_list.add(5);
            operators.add(new StringWithTag("Not Equals to ( != )", (long) 6));
            operator_qqid_list.add(6);
            operators.add(new StringWithTag("Starts with ( ^x%)", (long) 7));
            operator_qqid_list.add(7);
            operators.add(new StringWithTag("Ends with ( %x$ )", (long) 8));
            operator_qqid_list.add(8);
            operators.add(new StringWithTag("Contains ( %x% )", (long) 9));
            operator_qqid_list.add(9);
            operators.add(new StringWithTag("Does not contain ( !(%x%) )", (long) 10));
            operator_qqid_list.add(10);
        } else if (question_type_id.equals("2") || question_type_id.equals("3") || question_type_id.equals("4")) {
            operator_qqid_list = new ArrayList<>();
            operators.add(new StringWithTag("Equals to ( = )", (long) 5));
            operator_qqid_list.add(5);
            operators.add(new StringWithTag("Not Equals to ( != )", (long) 6));
            operator_qqid_list.add(6);
        } else if (question_type_id.equals("5")) {
            operator_qqid_list = new ArrayList<>();
            operators.add(new StringWithTag("Less than ( < )", (long) 1));
            operator_qqid_list.add(1);
            operators.add(new StringWithTag("Less than or Equals to ( <= )", (long) 2));
            operator_qqid_list.add(2);
            operators.add(new StringWithTag("Greater than ( > )", (long) 3));
            operator_qqid_list.add(3);
            operators.add(new StringWithTag("Greater than or Equals to ( >= )", (long) 4));
            operator_qqid_list.add(4);
            operators.add(new StringWithTag("Equals to ( = )", (long) 5));
            operator_qqid_list.add(5);
            operators.add(new StringWithTag("Not Equals to ( != )", (long) 6));
            operator_qqid_list.add(6);
        }

        // Like the question spinner's flag: only the first operator selection restores the stored
        // value, and every later operator change clears the answer.
        final boolean[] firstime = {true};

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Long operator_qqid = ((StringWithTag) parent.getItemAtPosition(position)).tag;

                if (firstime[0] == true) {

                    firstime[0] = false;

                    // Text answers use the edit text, choice answers use spinner_answer with the
                    // text cleared, and numeric answers use the edit text limited to number input.
                    if (question_type_id.equals("1")) {
                        if (value != null) {
                            edittext_answer.setText(value);
                        } else {
                            edittext_answer.setText("");
                        }
                        edittext_answer.setVisibility(View.VISIBLE);
                        // The layout's text box again, after a type 5 question set a numeric one.
                        edittext_answer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        spinner_answer.setVisibility(View.GONE);
                    } else if (question_type_id.equals("2") || question_type_id.equals("3") || question_type_id.equals("4")) {
                        try {
                            // For choice types value holds a choice id, which renderSpinnerChoices
                            // maps to its position.
                            renderSpinnerChoices(question_id, spinner_answer, value);
                            edittext_answer.setText("");
                            edittext_answer.setVisibility(View.GONE);
                            spinner_answer.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (question_type_id.equals("5")) {
                        if (value != null) {
                            edittext_answer.setText(value);
                        } else {
                            edittext_answer.setText("");
                        }
                        edittext_answer.setVisibility(View.VISIBLE);
                        edittext_answer.setInputType(InputType.TYPE_CLASS_NUMBER);
                        spinner_answer.setVisibility(View.GONE);
                    }
                } else {
                    if (question_type_id.equals("1")) {
                        edittext_answer.setText("");
                        edittext_answer.setVisibility(View.VISIBLE);
                        edittext_answer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        spinner_answer.setVisibility(View.GONE);
                    } else if (question_type_id.equals("2") || question_type_id.equals("3") || question_type_id.equals("4")) {
                        try {
                            renderSpinnerChoices(question_id, spinner_answer, null);
                            edittext_answer.setText("");
                            edittext_answer.setVisibility(View.GONE);
                            spinner_answer.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (question_type_id.equals("5")) {
                        edittext_answer.setText("");
                        edittext_answer.setVisibility(View.VISIBLE);
                        edittext_answer.setInputType(InputType.TYPE_CLASS_NUMBER);
                        spinner_answer.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, operators);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        // Selecting the stored operator here is what the first listener call sees.
        if (inner_operator_qqid != null) {
            spinner.setSelection(operator_qqid_list.indexOf(Integer.valueOf(inner_operator_qqid)));
        }

        if (question_type_id.equals("2") || question_type_id.equals("3") || question_type_id.equals("4")) {
            if (value != null) {
                spinner.setSelection(operator_qqid_list.indexOf(Integer.valueOf(inner_operator_qqid)));
            }
        }
    }

    /**
     * Lists the question's choices from its "question" array, each tagged with its choice id, and
     * preselects value, a choice id in string form. For choice ids 11, 12 and 13, a value of "12"
     * selects position 1.
     */
    private void renderSpinnerChoices(final String question_id, final Spinner spinner_answer, String value) throws JSONException {
        List<StringWithTag> options = new ArrayList<>();
        JSONObject question = question_map.get(question_id);
        JSONArray question_choices = question.getJSONArray("question");
        List<Integer> choice_qqid_list = new ArrayList<>();
        for (int j = 0; j < question_choices.length(); j++) {
            JSONObject choice = (JSONObject) question_choices.get(j);
            options.add(new StringWithTag(choice.getString("choice"), (long) choice.getInt("id")));
            choice_qqid_list.add(choice.getInt("id"));
        }

        spinner_answer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Long choice_qqid = ((StringWithTag) parent.getItemAtPosition(position)).tag;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, options);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_answer.setAdapter(dataAdapter);

        if (value != null) {
            spinner_answer.setSelection(choice_qqid_list.indexOf(Integer.valueOf(value)));
        }
    }

    /**
     * Keys each question by its id read as a string, so id 42 becomes "42", matching
     * String.valueOf on a spinner tag; a repeated id keeps the last question with it.
     */
    private void questionMap() throws JSONException {
        for (int i = 0; i < questionnaireArray.length(); i++) {
            JSONObject question = (JSONObject) questionnaireArray.get(i);
            question_map.put(question.getString("id"), question);
        }
    }

    /**
     * Reads the logic from the view tree, not from the spinner lists, so cases and rows go in
     * on-screen order and case_no counts from 1. The result looks like
     * {"responded_qqid":"7","else_qqid":"-1","case":[{"case_no":1,"then_qqid":"9","conditions":[{"qqid":"4","relational_operation_id":"5","set_value":"12","logical_operator":"0"}]}]},
     * with every id sent as a string.
     */
    public void save_jump_condition(View view) throws JSONException {
        if (else_move_to_question_final != null) {
            condition_request.put("responded_qqid", question_id);

            Long else_move_to_qid = ((StringWithTag) else_move_to_question_final.getSelectedItem()).tag;
            condition_request.put("else_qqid", String.valueOf(else_move_to_qid));

            JSONArray case_array = new JSONArray();

            // Cases are found by their view tag, so the inflated layouts must carry exactly these
            // tag strings.
            ArrayList<View> case_layouts = getViewsByTag(add_condition_view, "condition_layout_tag");
            for (int i = 0; i < case_layouts.size(); i++) {
                ViewGroup case_layout = (ViewGroup) case_layouts.get(i);

                JSONObject case_request = new JSONObject();
                case_request.put("case_no", i + 1);

                JSONArray condition_array = new JSONArray();
                // The search covers only this case's subtree, so rows never mix between cases.
                final ArrayList<View> condition_layouts = getViewsByTag(case_layout, "subcondition_layout_tag");
                for (int j = 0; j < condition_layouts.size(); j++) {
                    View v = condition_layouts.get(j);
                    Spinner spinner_question = v.findViewById(R.id.spinner_question);
                    JSONObject condition_layout_request = new JSONObject();
                    StringWithTag stringWithTag = (StringWithTag) spinner_question.getSelectedItem();
                    condition_layout_request.put("qqid", String.valueOf(stringWithTag.tag));

                    Spinner spinner_inner_operator = v.findViewById(R.id.spinner_inner_operator);
                    StringWithTag stringWithTag_inner = (StringWithTag) spinner_inner_operator.getSelectedItem();
                    condition_layout_request.put("relational_operation_id", String.valueOf(stringWithTag_inner.tag));

                    // The row's selected question decides where its answer is read from.
                    JSONObject question = question_map.get(String.valueOf(stringWithTag.tag));
                    try {
                        String question_type_id = question.getString("question_type_id");
                        // Types 1 and 5 take their answer from the edit text; every other type
                        // takes the selected choice's id.
                        if (question_type_id.equals("1") || question_type_id.equals("5")) {
                            EditText edittext_answer = v.findViewById(R.id.edittext_answer);
                            if (edittext_answer.getText().toString().equals("")) {
                                Toast.makeText(this, "Please enter some text to compare", Toast.LENGTH_SHORT).show();
                                // One empty text answer stops the whole save, and nothing is sent.
                                return;
                            } else {
                                condition_layout_request.put("set_value", edittext_answer.getText().toString());
                            }
                        } else {
                            Spinner spinner_answer = v.findViewById(R.id.spinner_answer);
                            StringWithTag stringWithTag_answer = (StringWithTag) spinner_answer.getSelectedItem();
                            condition_layout_request.put("set_value", String.valueOf(stringWithTag_answer.tag));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Spinner spinner_outer_operator = v.findViewById(R.id.spinner_outer_operator);
                    StringWithTag stringWithTag_outer = (StringWithTag) spinner_outer_operator.getSelectedItem();
                    condition_layout_request.put("logical_operator", String.valueOf(stringWithTag_outer.tag));

                    condition_array.put(condition_layout_request);
                }

                // Each case's then-target comes from the spinner inside that case layout.
                Spinner else_move_to_question_condition = case_layout.findViewById(R.id.else_move_to_question_condition);
                StringWithTag stringWithTag = (StringWithTag) else_move_to_question_condition.getSelectedItem();
                case_request.put("then_qqid", String.valueOf(stringWithTag.tag));

                case_request.put("conditions", condition_array);

                case_array.put(case_request);
            }

            condition_request.put("case", case_array);

            saveLoopCondtion(condition_request);
        } else {
            Toast.makeText(this, "Some error occurred", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Searches the tree depth first and adds a child's matching descendants before checking the
     * child itself. Tags are compared with equals, so only a tag equal to the given string
     * matches.
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }
        return views;
    }

    /**
     * Posts the logic to Constant.saveSkipLogic behind a loading dialog the user can't cancel. On
     * "status" true it returns to NewSurveyActivityWithoutScreen, clearing the activities above
     * it, and finishes; on false it shows the server's "msg". Saving and deleting both go through
     * here.
     */
    public void saveLoopCondtion(final JSONObject condition) {
        final android.app.AlertDialog loading_dialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Saving conditions...")
                .setCancelable(false)
                .build();
        loading_dialog.show();
        // On API 16–19 the TLS branch below makes the queue.
        RequestQueue queue = Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(this) : null;
        if (queue == null && Build.VERSION.SDK_INT > 19) {
            queue = Volley.newRequestQueue(this);
        }

        // The body is serialized once, and getBody sends these UTF-8 bytes.
        final String requestBody = condition.toString();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constant.saveSkipLogic, condition, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed only while the activity is not finishing.
                if (!AddDependencyActivity.this.isFinishing()) {
                    if (loading_dialog != null) {
                        loading_dialog.dismiss();
                    }
                }
                try {
                    // A response without a boolean "status" throws, which is only printed; the
                    // dialog is already gone and the user stays on this screen.
                    if (response.getBoolean("status")) {
                        Intent intent = new Intent(AddDependencyActivity.this, NewSurveyActivityWithoutScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(AddDependencyActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse error the dialog is dismissed and the error logged, with
                // no message shown to the user.
                Log.e("VOLLEY", error.toString());
                if (!AddDependencyActivity.this.isFinishing()) {
                    if (loading_dialog != null) {
                        loading_dialog.dismiss();
                    }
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
            protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    return com.android.volley.Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return com.android.volley.Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return com.android.volley.Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String credentials = Constant.api_credentials;
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // A 12500 ms timeout with one retry; a backoff multiplier of 1.0 makes DefaultRetryPolicy
        // add the current timeout to itself, so the retry waits 25000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                1,
                1.0f));

        RequestQueue requestQueue;
        // Older Android versions need an explicit TLS v1.2 socket factory
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19) {

            HurlStack hurlStack = null;
            try {
                // If the TLS factory can't be built, a plain HurlStack is used so the request is
                // still sent.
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

            requestQueue = Volley.newRequestQueue(this, hurlStack);
        } else {
            // Above API 19 the queue made at the top of this method is used.
            requestQueue = queue;
        }
        Utility.stopWhenFinished(requestQueue);
        requestQueue.add(request);
    }

    /**
     * Goes through the same discard prompt as the back button.
     */
    public void cancel(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A hidden no_data_text means an editor is open; leaving then asks first, and Discard
        // finishes without saving, while Cancel keeps the screen.
        if(no_data_text.getVisibility() != View.VISIBLE){
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("Discard Changes?");
            builder.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int who) {
                    dialog.dismiss();
                    finish();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            androidx.appcompat.app.AlertDialog alert = builder.create();
            alert.show();
        }
        else{
            finish();
        }
    }
}
