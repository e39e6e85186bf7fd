/*
 * Lets a user change one saved survey question: it fetches the question from the server, shows a
 * type picker with a detail panel for that type, and posts the edited question back. onCreate
 * fills the type spinner and starts the fetch. parse_data turns the server's question_type_id and
 * details into an internal type code, stores choices, labels, scales and flags in fields, and
 * selects the matching spinner item, whose listener hands the item's tag to create_question.
 * create_question inflates the panel for that code and keeps its views in fields, and
 * editQuestionPostDetails, a click handler, later reads those same fields, checks them and builds
 * a request keyed by type. The fields type and qtypeid, the parallel lists choice_ids and
 * choice_textboxes, and the label lists are shared by all three steps, so the panel views only
 * match the type whose panel was built last.
 */
package com.valdatra.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.adapters.SimpleImageArrayAdapter;
import com.valdatra.models.StringWithTag;
import com.valdatra.models.StringWithTagAndImage;
import com.valdatra.utilities.Constant;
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
 * Keeps the loaded values, the current panel's views and the save inputs in fields, because the
 * network callback, the spinner listeners and the save click run at different times and each one
 * reads what an earlier one set.
 */
public class EditQuestionActivity extends AppCompatActivity {

    /**
     * The question-type picker. Each item carries an internal type code as its tag, and the item
     * order is fixed by the list built in onCreate, which parse_data relies on when it turns a
     * type code into a position.
     */
    MySpinner spinner;
    LinearLayout question_detail_layout;
    /**
     * Records the latest type selection under the spinner's view id, turned into a string key, as
     * a pair of the selected position in text and the chosen item's tag; each new selection
     * replaces the previous entry.
     */
    HashMap<String, StringWithTag> Spinner_Map;

    /**
     * The one inflater used for every panel and for every choice or label row created later.
     */
    LayoutInflater inflater;
    /**
     * is_group_question becomes true only when the group panel is built, and then decides where a
     * successful save navigates.
     */
    Boolean is_group_question = false, is_group_question_child = false;

    /**
     * The question's number as passed in the intent, sent back unchanged as question_no in the
     * save request.
     */
    String question_no = "0";

    /**
     * qtypeid is the server's question type id and type the internal code shared by the spinner
     * tags and the panels; parse_data maps the first to the second and create_question maps back.
     * global_useDate and global_useTime stay -1 unless a Date Time question was loaded.
     * isrequired, scale, scale2, shape and the other ints hold loaded values that the panels show
     * and that the save sends for the matching type.
     */
    int qtypeid = -1, gparent_qqid = 0, cparent_qqid = 0, isrequired = 0, is_textbox = 0, is_nps = 0, scale = 0, scale2 = 0,
            shape = 0, type = 0, useDate = 0, useTime = 0, subtype = 0, global_useDate = -1, global_useTime = -1, other_question = 0;
    /**
     * Nothing here assigns the min and max date and time strings, so a Date Time save sends them
     * empty. question_id and userid identify the question and the user in both requests;
     * question_text is taken from the text box just before saving.
     */
    String minTime = "", maxTime = "", minDate = "", maxDate = "", question_id = "", userid = "", question_text;

    /**
     * Views of the panel built last: choice_textboxes holds the extra choice rows after the two
     * fixed ones, label_edittexts the label fields of the Star Rating, Smiley and Yes or No
     * panels, and label2_edittexts the two end texts of the NPS panel.
     */
    ArrayList<EditText> choice_textboxes, label_edittexts, label2_edittexts;
    /**
     * Server ids kept in step with the choice fields: index 0 belongs to first_choice, index 1 to
     * second_choice and index i + 2 to choice_textboxes.get(i). An empty string marks a choice
     * that has no id yet, and the save sends it as an empty id.
     */
    ArrayList<String> choice_ids;

    /**
     * Panel views that stay null until create_question builds the panel holding them; each rebuild
     * replaces them with the new panel's views.
     */
    EditText questionText, first_choice, second_choice, other_question_choice_text, maximum_length, contact_name;
    EditText contact_email, contact_phone, contact_dob, contact_doa;
    CheckBox contact_name_show, contact_email_show, contact_phone_show, contact_dob_show, contact_doa_show;
    CheckBox contact_name_required, contact_email_required, contact_phone_required, contact_dob_required, contact_doa_required;

    /**
     * The required switch of the panel built last. While it is null the save request has no
     * isrequired key at all; a loaded isrequired of 1 turns it on whenever a panel with a switch
     * is built.
     */
    Switch checkbox_required;
    CheckBox checkbox_other_question, select_image_checkbox, select_doc_checkbox, select_audio_checkbox, select_video_checkbox;
    RelativeLayout other_option_layout;
    LinearLayout other_option_text_layout;
    /**
     * The loaded question object; besides parse_data, the Contact Information panel reads its
     * question object again when that panel is built.
     */
    JSONObject survey_qq;
    /**
     * choices is loaded as an array of objects with choice, id and is_choice_other, which the
     * choice panels read each time they are built. labels holds the rating labels split from a
     * comma-separated string, and the Yes or No panel may fill it with two default texts.
     */
    JSONArray choices, labels, labels2;
    /**
     * first_time makes the type spinner ignore its first selection event. first_time1 makes the
     * first event of a Star Rating, Smiley, NPS or Date Time sub-spinner restore the loaded values
     * instead of reading the pick; only its initial value and the Star Rating panel set it to
     * true, and the first such event sets it false.
     */
    Boolean first_time = true, first_time1 = true;

    /**
     * The low and high end texts of a loaded NPS question, taken from its first and last label;
     * while empty, the NPS panel leaves its two fields as inflated.
     */
    String min_val_text_global = "", max_val_text_global = "";
    /**
     * The number of labels of a loaded rating question, 5 unless one was loaded. The rating panels
     * create this many label fields on their first selection event.
     */
    Integer numberOfStar_ = 5;
    /**
     * The text-type flags hold "1" or "0" as strings and are sent back as strings. other_choice_id
     * is the id of a loaded other choice, or null when none was loaded, in which case the save
     * sends an empty id.
     */
    String numbers_allowed, small_letters_allowed, capital_letters_allowed, special_charaters_allowed, characters_limit, other_choice_id;
    /**
     * File types of a loaded File Upload question, restored into the panel's four checkboxes.
     */
    Boolean image_checked = false, doc_checked = false, audio_checked = false, video_checked = false;
    /**
     * The loaded character limit of a text question; empty means the text panel shows its own
     * default instead.
     */
    String max_lenght = "";


    /**
     * Builds the fixed parts of the screen and then starts loading the question. The lists, the
     * text box and the type picker are all set up before the request is made, because its reply
     * fills the text box, the lists and the spinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_question_new);
        Spinner_Map = new HashMap<String, StringWithTag>();


        inflater = getLayoutInflater();

        spinner = (MySpinner) findViewById(R.id.spinner);
        question_detail_layout = (LinearLayout) findViewById(R.id.question_detail_layout);
        questionText = (EditText) findViewById(R.id.questionText);

        // Start empty, so the save loops find nothing to read when no choice or label panel was
        // built.
        choice_textboxes = new ArrayList<EditText>();

        label_edittexts = new ArrayList<EditText>();
        label2_edittexts = new ArrayList<EditText>();
        choice_ids = new ArrayList<String>();

        // Both values come from the caller. A missing extra gives null, and JSONObject.put with a
        // null value leaves that key out of the request instead of sending it.
        Intent intent = getIntent();
        question_id = intent.getStringExtra("question_id");
        question_no = intent.getStringExtra("question_no");

        //setting toolbar
        if (Build.VERSION.SDK_INT >= 21) {
            // The toolbar's navigation arrow goes through onBackPressed, so it asks the same
            // discard question as the back key.
            Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // The order of this list is the spinner's position order and must match the position
        // mapping in parse_data; for example, Yes or No sits at position 9 with tag 18 and NPS at
        // position 10 with tag 9. Each tag is the internal type code handed to create_question
        // when that item is chosen.
        List<StringWithTagAndImage> question_types_with_image = new ArrayList<>();
        question_types_with_image.add(new StringWithTagAndImage("Multiple Choice", 5L, R.drawable.multiple10));
        question_types_with_image.add(new StringWithTagAndImage("Short Text", 1L, R.drawable.shorttext5));
        question_types_with_image.add(new StringWithTagAndImage("Long Text", 2L, R.drawable.longtext5));
        question_types_with_image.add(new StringWithTagAndImage("Number", 3L, R.drawable.number10));
        question_types_with_image.add(new StringWithTagAndImage("Statement", 0L, R.drawable.satements10));
        question_types_with_image.add(new StringWithTagAndImage("Checkbox", 4L, R.drawable.checkbox10));
        question_types_with_image.add(new StringWithTagAndImage("Dropdown", 6L, R.drawable.dropdown10));
        question_types_with_image.add(new StringWithTagAndImage("Star Rating", 7L, R.drawable.star10));
        question_types_with_image.add(new StringWithTagAndImage("Smiley", 8L, R.drawable.smiley10));
        question_types_with_image.add(new StringWithTagAndImage("Yes or No", 18L, R.drawable.thumbs_up));
        question_types_with_image.add(new StringWithTagAndImage("NPS", 9L, R.drawable.nps10));
        question_types_with_image.add(new StringWithTagAndImage("Ranking", 10L, R.drawable.ranking10));
        question_types_with_image.add(new StringWithTagAndImage("File Upload", 12L, R.drawable.image10));
        question_types_with_image.add(new StringWithTagAndImage("Date Time", 11L, R.drawable.datetime10));
        question_types_with_image.add(new StringWithTagAndImage("Contact Information", 19L, R.drawable.longtext5));
        // Wires the type picker before the load starts, so the reply's handler can select an item
        // in it.
        try {
            gen_spinner(question_types_with_image);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The user id saved in shared preferences under user_id; both requests send it.
        userid = StoredSharedpreferences.getInstance(this).getString("user_id");

        // Starts the network load; parse_data runs later, when the reply arrives.
        editQuestionGetDetails(question_id, userid);
    }


    /**
     * Collects the texts of the choice fields into choices as plain strings: index 0 from
     * first_choice, 1 from second_choice and 2 onward from the extra rows, so A, B and one extra
     * row C give ["A","B","C"]. For any type other than 4, 5, 6 or 10 choices is left as a new
     * empty array. It always ends by replacing choice_textboxes with a new empty list, so the
     * extra rows are no longer tracked afterwards.
     */
    public void setChoices() throws JSONException {
        choices = new JSONArray();
        if (type == 4 || type == 5 || type == 6 || type == 10) {
            if (first_choice != null) {
                // JSONArray.put at an index pads any gap before it with nulls, so a missing first
                // field would leave index 0 null while index 1 is still filled.
                choices.put(0, first_choice.getText().toString());
            }

            if (second_choice != null) {
                choices.put(1, second_choice.getText().toString());
            }

            for (int i = 0; i < choice_textboxes.size(); i++) {
                if (choice_textboxes.get(i) != null) {
                    choices.put(i + 2, choice_textboxes.get(i).getText().toString());
                }
            }
        }
        choice_textboxes = new ArrayList<EditText>();
    }

    /**
     * Posts id and userid as JSON and fills the form from the reply. The loading dialog cannot be
     * cancelled and stays until a response or error arrives. A refusal or an error is shown and
     * closes the screen: a save of the question that was not loaded would overwrite it with no type.
     */
    private void editQuestionGetDetails(final String id, final String userid) {
        final AlertDialog loadingDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Loading...")
                .setCancelable(false)
                .build();
        loadingDialog.show();
        try {
            // This queue is replaced below by one chosen by Android version before any request is
            // added.
            RequestQueue mRequestQueue = Volley.newRequestQueue(this);
            // The same JSON is passed to the request and also kept as text, which getBody sends as
            // the body.
            JSONObject params = new JSONObject();
            params.put("id", id);
            params.put("userid", userid);
            final String requestBody = params.toString();
            // POSTs the id and user id to the details endpoint and expects one JSON object back.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    Constant.editQuestionGetDetails, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is dismissed only while the activity is not finishing, so
                            // a reply arriving during shutdown does not touch a dialog whose
                            // window is going away.
                            if (!EditQuestionActivity.this.isFinishing()) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                            try {
                                // A reply without status or data throws JSONException; it is only
                                // printed, so the dialog is gone while the form stays as it was
                                // before the reply.
                                if (response.getBoolean("status")) {
                                    // Fills the fields and the text box, then selects the matching
                                    // type so its panel is built.
                                    parse_data(response.getJSONObject("data"));
                                } else {
                                    // A false status shows the server's msg text and closes the
                                    // screen.
                                    Toast.makeText(EditQuestionActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Logs the Volley error under the VOLLEY tag; the toast below shows
                            // the same text to the user.
                            Log.e("VOLLEY", error.toString());
                            if (!EditQuestionActivity.this.isFinishing()) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                            Toast.makeText(EditQuestionActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                            finish();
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
                protected Response<JSONObject> parseNetworkResponse
                        (NetworkResponse response) {
                    try {
                        // Decodes the bytes with the charset named in the response headers;
                        // Volley's HttpHeaderParser falls back to ISO-8859-1 when none is named.
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(jsonString),
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException | JSONException e) {
                        // An unknown encoding or text that is not a JSON object becomes a
                        // ParseError, which reaches the error listener and so closes the screen.
                        return Response.error(new ParseError(e));
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Each request carries HTTP Basic authorization built from
                    // Constant.api_credentials; NO_WRAP keeps the Base64 text on one line, so the
                    // header value holds no line break.
                    Map<String, String> header = new HashMap<>();
                    String auth = "Basic " + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP);
                    header.put("Authorization", auth);

                    return header;
                }

                @Override
                public String getBodyContentType() {
                    // Tells the server the body is JSON encoded as UTF-8, matching getBody.
                    return "application/json; charset=utf-8";
                }
            };
            // Each attempt may take 20 seconds. retry rethrows the error it is given, so Volley
            // makes no second attempt and the first timeout or failure goes straight to the error
            // listener.
            RetryPolicy retryPolicy = new RetryPolicy() {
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
            jsonObjectRequest.setRetryPolicy(retryPolicy);

            // On Android API 16 to 19 the request goes through a HurlStack built on
            // TLSSocketFactory; if that factory cannot be created, a plain HurlStack is used and
            // the log line records it. Every other version uses Volley's default stack.
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19) {
                HurlStack stack = null;
                try {
                    stack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    stack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    stack = new HurlStack();
                }
                mRequestQueue = Volley.newRequestQueue(this, (HttpStack) stack);
            } else {
                mRequestQueue = Volley.newRequestQueue(this);
            }
            // Queues the request; Volley runs the listeners above on the main thread when it ends.
            mRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Copies the loaded question into the fields and picks the internal type from the server's
     * question_type_id: 0 gives type 0, 1 gives 1, 2 or 3 by the text flags, 2 gives 4, 3 gives 5,
     * 4 gives 6, 5 gives 7, 8, 9 or 18 by the rating fields, 6 gives 10, 7 gives 11, 8 gives 12
     * and 11 gives 19. Any other id leaves type as it was. Numbers arrive as strings and pass
     * through Integer.valueOf, so a non-numeric value throws NumberFormatException, which the
     * caller's JSONException catch does not catch.
     */
    private void parse_data(JSONObject data) throws JSONException {
        JSONObject survey_qq = data.getJSONObject("survey_qq");
        // Kept for the Contact Information panel, which reads its question object when built.
        this.survey_qq = survey_qq;

        // This local shadows the field of the same name; the field itself is only set when saving.
        String question_text = survey_qq.getString("question_text");
        qtypeid = Integer.valueOf(survey_qq.getString("question_type_id"));
        isrequired = Integer.valueOf(survey_qq.getString("isCompulsory"));

        // Group and club parent ids, read here and sent back unchanged in the save request.
        gparent_qqid = Integer.valueOf(survey_qq.getString("grouping_parent_qqid"));
        cparent_qqid = Integer.valueOf(survey_qq.getString("clubbing_parent_qqid"));

        if (qtypeid == 0) {
            type = 0;

        } else if (qtypeid == 1) {
            // Text questions carry their settings as "0" or "1" strings inside a question object.
            JSONObject question = survey_qq.getJSONObject("question");
            is_textbox = Integer.valueOf(question.getString("isTextbox"));
            numbers_allowed = question.getString("response_numbers_allowed");
            small_letters_allowed = question.getString("response_small_letters_allowed");
            max_lenght = question.getString("response_characters_limit");

            // The three checks run in order and a later match overwrites an earlier one. Small
            // letters "1" with isTextbox 0 gives 1 (Short Text), with isTextbox 1 gives 2 (Long
            // Text), and small letters "0" with numbers "1" gives 3 (Number). Small letters "0"
            // with numbers "0" matches none and leaves type unchanged.
            if (small_letters_allowed.equals("1") && is_textbox == 0) {
                type = 1;
            }
            if (small_letters_allowed.equals("1") && is_textbox == 1) {
                type = 2;
            }
            if (small_letters_allowed.equals("0") && numbers_allowed.equals("1")) {
                type = 3;
            }


        } else if (qtypeid == 2) {
            type = 4;
            // For Checkbox, Multiple Choice, Dropdown and Ranking, question is an array of choice
            // objects, kept for the panel to read when it is built.
            choices = survey_qq.getJSONArray("question");

        } else if (qtypeid == 3) {
            type = 5;
            choices = survey_qq.getJSONArray("question");

        } else if (qtypeid == 4) {
            type = 6;
            choices = survey_qq.getJSONArray("question");

        } else if (qtypeid == 5) {
            JSONObject question = survey_qq.getJSONObject("question");
            // Rating questions keep the point count in scale and the labels as one comma-separated
            // string; numberOfStar_ and scale both take the count.
            is_nps = Integer.valueOf(question.getString("isNps"));
            shape = Integer.valueOf(question.getString("shape"));
            String labels1 = question.getString("labels");
            numberOfStar_ = Integer.parseInt(question.getString("scale"));
            scale = numberOfStar_;
            labels = new JSONArray();
            // Splits the labels on commas and keeps their order, so Bad,Ok,Good gives three
            // labels. An empty string still gives one empty label.
            String[] labels_array1 = labels1.split(",");
            for (int i = 0; i < labels_array1.length; i++) {
                labels.put(labels_array1[i]);
            }
            // Checked in order, so shape 3 with scale 2 reaches the Yes or No case only when isNps
            // is 0. For example isNps 0 with shape 1 gives 8 (Smiley), isNps 1 gives 9 (NPS)
            // whatever the shape, and isNps 0 with shape 3 and scale 5 matches nothing and leaves
            // type unchanged.
            if (is_nps == 0 && shape == 0) {
                type = 7;
            } else if (is_nps == 0 && shape == 1) {
                type = 8;
            } else if (is_nps == 1) {
                // For NPS, scale2 takes the same scale value, and the first and last labels become
                // the low and high end texts; a single label fills both.
                scale2 = Integer.valueOf(question.getString("scale"));
                if (labels_array1.length > 0) {
                    min_val_text_global = labels_array1[0];
                    max_val_text_global = labels_array1[labels_array1.length - 1];
                }
                type = 9;
            } else if (is_nps == 0 && shape == 3 && scale == 2) {
                type = 18;
            }

        } else if (qtypeid == 6) {
            type = 10;
            choices = survey_qq.getJSONArray("question");

        } else if (qtypeid == 7) {
            JSONObject question = survey_qq.getJSONObject("question");
            // Date Time settings; the panel uses these in place of its own defaults.
            global_useDate = Integer.valueOf(question.getString("use_date"));
            global_useTime = Integer.valueOf(question.getString("use_time"));

            type = 11;

        } else if (qtypeid == 8) {
            JSONObject question = survey_qq.getJSONObject("question");
            // subtype is loaded here, but the File Upload panel sets it to 2 when it is built.
            subtype = Integer.valueOf(question.getString("sub_type"));
            type = 12;
            // Each file-type flag counts as on only for the exact string "1".
            image_checked = question.getString("is_image").equals("1");
            doc_checked = question.getString("is_document").equals("1");
            audio_checked = question.getString("is_audio").equals("1");
            video_checked = question.getString("is_video").equals("1");
        } else if (qtypeid == 11) {
            type = 19;
        }

        questionText.setText(question_text);

        // Posted to the spinner's message queue, so the selection is made on the UI thread after
        // the current work, and the type spinner's listener receives the chosen item. The mapping
        // follows the item order built in onCreate: type 5 is position 0, types 1, 2, 3, 6, 7, 8
        // and 12 keep their numbers, type 0 is 4, type 4 is 5, type 18 is 9, type 9 is 10, type 10
        // is 11, type 11 is 13 and type 19 is 14. A type with no case here selects position 0.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                int sp_type = 0;
                if (type == 5) {
                    sp_type = 0;
                } else if (type == 1) {
                    sp_type = 1;
                } else if (type == 2) {
                    sp_type = 2;
                } else if (type == 3) {
                    sp_type = 3;
                } else if (type == 0) {
                    sp_type = 4;
                } else if (type == 4) {
                    sp_type = 5;
                } else if (type == 6) {
                    sp_type = 6;
                } else if (type == 7) {
                    sp_type = 7;
                } else if (type == 8) {
                    sp_type = 8;
                } else if (type == 9) {
                    sp_type = 10;
                } else if (type == 10) {
                    sp_type = 11;
                } else if (type == 12) {
                    sp_type = 12;
                } else if (type == 11) {
                    sp_type = 13;
                } else if (type == 18) {
                    sp_type = 9;
                } else if (type == 19) {
                    sp_type = 14;
                }

                spinner.setSelection(sp_type);
            }
        });

    }

    /**
     * Attaches the type items with their images to the picker and installs its selection listener.
     * Every selection is recorded in Spinner_Map, and every event after the first builds the panel
     * for the chosen item's tag; picking Date Time at position 13, for example, calls
     * create_question(11).
     */
    public void gen_spinner(List<StringWithTagAndImage> list) throws JSONException {
        SimpleImageArrayAdapter adapter = new SimpleImageArrayAdapter(this, list);

        adapter.setDropDownViewResource(R.layout.textview_lay_spinner);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The record for Spinner_Map pairs the position as text with the tag of the chosen
                // item.
                StringWithTag string = new StringWithTag(String.valueOf(position), ((StringWithTagAndImage) parent.getItemAtPosition(position)).tag);

                Spinner_Map.put(String.valueOf(spinner.getId()), string);
                if (!first_time) {
                    try {
                        // When a selected view is given, its spinnerImages image is hidden; the
                        // view may be null, which the check allows for.
                        if (view != null) {
                            ImageView picture = view.findViewById(R.id.spinnerImages);
                            picture.setVisibility(View.GONE);
                        }
                        // The tag passes through String.valueOf and Integer.valueOf to become the
                        // int type code.
                        create_question(Integer.valueOf(String.valueOf(((StringWithTagAndImage) parent.getItemAtPosition(position)).tag)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The first event only clears first_time and builds no panel.
                    first_time = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Rebuilds question_detail_layout for an internal type. spinner_value is the spinner item's
     * tag and not its position. Each branch also sets qtypeid back to the
     * server's question type id: types 1 to 3 give 1, 4 gives 2, 5 gives 3, 6 gives 4, 7, 8, 9 and
     * 18 give 5, 10 gives 6, 11 gives 7, 12 and 13 give 8, 14 gives 9, and 19 gives 11. The panel
     * is refilled from the values loaded by parse_data, so switching away and back shows the
     * loaded values again, not edits made in between.
     */
    private void create_question(int spinner_value) throws JSONException {

        // type takes the spinner value as given, so the save request follows the panel built last,
        // even for a code that no branch below handles.
        type = spinner_value;

        // Statement has no detail panel; only the question text and the shared keys are saved.
        if (spinner_value == 0) {
            qtypeid = 0;
            question_detail_layout.removeAllViews();
        }

        if (type == 1) {
            View view = inflater.inflate(R.layout.create_textbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            maximum_length = (EditText) view.findViewById(R.id.maximum_length);
            // The switch is only ever turned on here, from a loaded isrequired of 1; otherwise it
            // keeps the layout's initial state, and the save sends the switch's state rather than
            // isrequired.
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }
            // Short Text allows every character class in a single-line field. These assignments
            // overwrite any flags that were loaded.
            qtypeid = 1;
            is_textbox = 0;
            small_letters_allowed = "1";
            capital_letters_allowed = "1";
            special_charaters_allowed = "1";
            numbers_allowed = "1";

            // The defaults are 100 for Short Text, 300 for Long Text and 10 for Number. A loaded
            // limit replaces the default whichever of the three panels is shown, so a loaded 50
            // also appears after switching to Long Text.
            if(max_lenght.equals("")) {
                maximum_length.setText("100");
            } else {
                maximum_length.setText(max_lenght);
            }
            // characters_limit is a copy taken when the panel is built; the save reads
            // maximum_length itself, so later typing is still sent.
            characters_limit = maximum_length.getText().toString();

        } else if (type == 2) {
            View view = inflater.inflate(R.layout.create_textbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            maximum_length = (EditText) view.findViewById(R.id.maximum_length);
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }

            qtypeid = 1;
            // Long Text differs from Short Text only in is_textbox 1 and its default limit of 300.
            is_textbox = 1;
            small_letters_allowed = "1";
            capital_letters_allowed = "1";
            special_charaters_allowed = "1";
            numbers_allowed = "1";


            if(max_lenght.equals("")) {
                maximum_length.setText("300");
            } else {
                maximum_length.setText(max_lenght);
            }

            characters_limit = maximum_length.getText().toString();

        } else if (type == 3) {

            View view = inflater.inflate(R.layout.create_textbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            maximum_length = (EditText) view.findViewById(R.id.maximum_length);
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }

            qtypeid = 1;
            is_textbox = 0;
            // Number turns letters off and keeps digits and special characters on.
            small_letters_allowed = "0";
            capital_letters_allowed = "0";
            special_charaters_allowed = "1";
            numbers_allowed = "1";

            if(max_lenght.equals("")) {
                maximum_length.setText("10");
            } else {
                maximum_length.setText(max_lenght);
            }

            characters_limit = maximum_length.getText().toString();
        } else if (type == 4) {
            // The Checkbox panel; Multiple Choice and Dropdown below build the same panel and load
            // choices the same way.
            qtypeid = 2;
            View view = inflater.inflate(R.layout.create_checkbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            first_choice = (EditText) view.findViewById(R.id.first_choice);
            second_choice = (EditText) view.findViewById(R.id.second_choice);
            // Rows and ids of a choice panel built earlier are dropped, since its views are gone.
            // Then placeholders for the two fixed choices. When choices were loaded, they are
            // cleared below and replaced by real ids.
            choice_textboxes.clear();
            choice_ids.clear();
            choice_ids.add(0, "");
            choice_ids.add(1, "");
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }


            // The other-option views; the Ranking panel hides these same views.
            other_option_layout = (RelativeLayout) view.findViewById(R.id.other_option_layout);
            other_option_text_layout = (LinearLayout) view.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = (CheckBox) view.findViewById(R.id.checkbox_other_question);
            // other_question records only the box's state at build time, before loaded choices may
            // check it; the save reads the checkbox itself.
            other_question = checkbox_other_question.isChecked() ? 1 : 0;
            other_question_choice_text = (EditText) view.findViewById(R.id.other_question_choice_text);
            // Shows the other text field only while the box is checked. setChecked with the state
            // the box already has does not notify listeners again, so these calls do not loop.
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) {
                        checkbox_other_question.setChecked(false);
                        other_option_text_layout.setVisibility(View.GONE);
                    } else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Container for the extra choice rows, captured by the add and delete handlers below.
            LinearLayout other_choices = (LinearLayout) view.findViewById(R.id.other_choices);
            FloatingActionButton create_new_choice = (FloatingActionButton) view.findViewById(R.id.create_new_choice);
            // Each tap appends one blank row: its EditText goes to the end of choice_textboxes and
            // an empty id to the end of choice_ids.
            create_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    final EditText choice_textbox = (EditText) choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_ids.add("");
                    // Deleting a new row removes its view and its EditText, then the first
                    // empty-string entry in choice_ids.
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                            choice_ids.remove("");
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });

            // Loaded choices replace the two blank placeholders added above. Each element is an
            // object with choice, id and is_choice_other. A missing key makes getString throw
            // JSONException, which stops the panel setup and is printed by the type spinner's
            // listener. Regular choices fill first_choice, then second_choice, then extra rows in
            // server order. The other choice goes to the separate other field, and its id is
            // kept in other_choice_id, apart from the regular ids.
            if (choices != null) {
                choice_ids.clear();
                for (int i = 0; i < choices.length(); i++) {
                    // Each element is read again by index for every key; its position i in the
                    // server array, not its rank among regular choices, decides whether it fills
                    // first_choice, second_choice or an extra row.
                    final String choice_text = choices.getJSONObject(i).getString("choice");
                    final String choice_id = choices.getJSONObject(i).getString("id");

                    // Only the string "0" marks a regular choice; any other value is handled as
                    // the other choice.
                    if (choices.getJSONObject(i).getString("is_choice_other").equals("0")) {
                        if (i == 0) {
                            first_choice.setText(choice_text);
                            choice_ids.add(0, choice_id);
                        } else if (i == 1) {
                            second_choice.setText(choice_text);
                            choice_ids.add(1, choice_id);
                            // choice_textboxes is already empty here (the panel start dropped
                            // an earlier panel's rows), so the extra rows added after this point
                            // stay in step with choice_ids from index 2 on.
                            choice_textboxes.clear();
                        } else {
                            // An extra loaded row. For example, loaded A (id 11), B (id 12) and C
                            // (id 13) put C in the first extra row and leave choice_ids as 11, 12
                            // and 13.
                            final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                            final EditText choice_textbox = (EditText) choice_layout.findViewById(R.id.choice_text);
                            choice_textbox.setText(choice_text);
                            choice_textboxes.add(choice_textbox);
                            choice_ids.add(choice_id);
                            choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    other_choices.removeView(choice_layout);
                                    choice_textboxes.remove(choice_textbox);
                                    // A loaded row's delete removes its id by value, that is the
                                    // first entry equal to it.
                                    choice_ids.remove(choice_id);
                                }
                            });
                            other_choices.addView(choice_layout);
                        }
                    } else {
                        // Checking the box fires the listener above, which also shows the text
                        // field.
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                        other_question_choice_text.setText(choice_text);
                        other_choice_id = choice_id;
                    }
                }
            }

        } else if (type == 5) {
            // Multiple Choice builds the same panel as Checkbox, with its own qtypeid.
            qtypeid = 3;
            View view = inflater.inflate(R.layout.create_checkbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            first_choice = (EditText) view.findViewById(R.id.first_choice);
            second_choice = (EditText) view.findViewById(R.id.second_choice);
            choice_textboxes.clear();
            choice_ids.clear();
            choice_ids.add(0, "");
            choice_ids.add(1, "");
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }

            other_option_layout = (RelativeLayout) view.findViewById(R.id.other_option_layout);
            other_option_text_layout = (LinearLayout) view.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = (CheckBox) view.findViewById(R.id.checkbox_other_question);
            other_question = checkbox_other_question.isChecked() ? 1 : 0;
            other_question_choice_text = (EditText) view.findViewById(R.id.other_question_choice_text);
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) {
                        checkbox_other_question.setChecked(false);
                        other_option_text_layout.setVisibility(View.GONE);
                    } else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            LinearLayout other_choices = (LinearLayout) view.findViewById(R.id.other_choices);
            FloatingActionButton create_new_choice = (FloatingActionButton) view.findViewById(R.id.create_new_choice);
            create_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    final EditText choice_textbox = (EditText) choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_ids.add("");
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                            choice_ids.remove("");
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });

            // Loaded choices are placed exactly as in the Checkbox panel.
            if (choices != null) {
                choice_ids.clear();
                for (int i = 0; i < choices.length(); i++) {
                    final String choice_text = choices.getJSONObject(i).getString("choice");
                    final String choice_id = choices.getJSONObject(i).getString("id");

                    if (choices.getJSONObject(i).getString("is_choice_other").equals("0")) {
                        if (i == 0) {
                            first_choice.setText(choice_text);
                            choice_ids.add(0, choice_id);
                        } else if (i == 1) {
                            second_choice.setText(choice_text);
                            choice_ids.add(1, choice_id);
                            choice_textboxes.clear();
                        } else {
                            final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                            final EditText choice_textbox = (EditText) choice_layout.findViewById(R.id.choice_text);
                            choice_textbox.setText(choice_text);
                            choice_textboxes.add(choice_textbox);
                            choice_ids.add(choice_id);
                            choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    other_choices.removeView(choice_layout);
                                    choice_textboxes.remove(choice_textbox);
                                    choice_ids.remove(choice_id);
                                }
                            });
                            other_choices.addView(choice_layout);
                        }
                    } else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                        other_question_choice_text.setText(choice_text);
                        other_choice_id = choice_id;
                    }
                }
            }


        } else if (type == 6) {
            // Dropdown builds the same panel as Checkbox, with its own qtypeid.
            qtypeid = 4;
            View view = inflater.inflate(R.layout.create_checkbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            first_choice = (EditText) view.findViewById(R.id.first_choice);
            second_choice = (EditText) view.findViewById(R.id.second_choice);
            choice_textboxes.clear();
            choice_ids.clear();
            choice_ids.add(0, "");
            choice_ids.add(1, "");
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }

            other_option_layout = (RelativeLayout) view.findViewById(R.id.other_option_layout);
            other_option_text_layout = (LinearLayout) view.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = (CheckBox) view.findViewById(R.id.checkbox_other_question);
            other_question = checkbox_other_question.isChecked() ? 1 : 0;
            other_question_choice_text = (EditText) view.findViewById(R.id.other_question_choice_text);
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) {
                        checkbox_other_question.setChecked(false);
                        other_option_text_layout.setVisibility(View.GONE);
                    } else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            LinearLayout other_choices = (LinearLayout) view.findViewById(R.id.other_choices);
            FloatingActionButton create_new_choice = (FloatingActionButton) view.findViewById(R.id.create_new_choice);
            create_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    final EditText choice_textbox = (EditText) choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_ids.add("");
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                            choice_ids.remove("");
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });

            // Loaded choices are placed exactly as in the Checkbox panel.
            if (choices != null) {
                choice_ids.clear();
                for (int i = 0; i < choices.length(); i++) {
                    final String choice_text = choices.getJSONObject(i).getString("choice");
                    final String choice_id = choices.getJSONObject(i).getString("id");
                    if (choices.getJSONObject(i).getString("is_choice_other").equals("0")) {
                        if (i == 0) {
                            first_choice.setText(choice_text);
                            choice_ids.add(0, choice_id);
                        } else if (i == 1) {
                            second_choice.setText(choice_text);
                            choice_ids.add(1, choice_id);
                            choice_textboxes.clear();
                        } else {
                            final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                            final EditText choice_textbox = (EditText) choice_layout.findViewById(R.id.choice_text);
                            choice_textbox.setText(choice_text);
                            choice_textboxes.add(choice_textbox);
                            choice_ids.add(choice_id);
                            choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    other_choices.removeView(choice_layout);
                                    choice_textboxes.remove(choice_textbox);
                                    choice_ids.remove(choice_id);
                                }
                            });
                            other_choices.addView(choice_layout);
                        }
                    } else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                        other_question_choice_text.setText(choice_text);
                        other_choice_id = choice_id;
                    }
                }
            }
        } else if (type == 7) {
            // first_time1 is set back to true so this panel's first sub-spinner event restores the
            // loaded count and labels.
            first_time1 = true;
            qtypeid = 5;
            // Star Rating is saved as isNps 0 with shape 0.
            is_nps = 0;
            shape = 0;
            View view = inflater.inflate(R.layout.create_rating, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }

            MySpinner spinner_star_rating;
            LinearLayout label_parent;
            LinearLayout spinner_linear_layout;

            spinner_star_rating = (MySpinner) view.findViewById(R.id.spinner_star_rating);
            label_parent = (LinearLayout) view.findViewById(R.id.label_parent);
            spinner_linear_layout = (LinearLayout) view.findViewById(R.id.spinner_linear_layout);

            // Point counts in display order 5, 3, 4 and 6 to 10; each tag is the count itself, so
            // position 0 stands for 5.
            List<StringWithTag> number_of_star_spinner_list = new ArrayList<>();
            number_of_star_spinner_list.add(new StringWithTag("5", 5L));
            number_of_star_spinner_list.add(new StringWithTag("3", 3L));
            number_of_star_spinner_list.add(new StringWithTag("4", 4L));
            number_of_star_spinner_list.add(new StringWithTag("6", 6L));
            number_of_star_spinner_list.add(new StringWithTag("7", 7L));
            number_of_star_spinner_list.add(new StringWithTag("8", 8L));
            number_of_star_spinner_list.add(new StringWithTag("9", 9L));
            number_of_star_spinner_list.add(new StringWithTag("10", 10L));

            final ArrayAdapter<StringWithTag> sp_adapter = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, number_of_star_spinner_list);

            // A tap anywhere on the row opens the point-count list.
            spinner_linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner_star_rating.performClick();
                }
            });

            sp_adapter.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner_star_rating.setAdapter(sp_adapter);


            spinner_star_rating.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The first event builds the label fields from the loaded values and then
                    // selects the loaded count.
                    if (first_time1) {
                        first_time1 = false;
                        label_edittexts.clear();
                        label_parent.removeAllViews();
                        // The first build uses numberOfStar_, the loaded count or 5, rather than
                        // the item of this event.
                        Integer label_layout_c = numberOfStar_;
                        scale = label_layout_c;

                        for (int i = 0; i < label_layout_c; i++) {
                            String label_value = null;
                            try {
                                if (labels != null) {
                                    // JSONArray.get throws JSONException for an index past the
                                    // end; it is printed and label_value stays null, which setText
                                    // shows as empty. Scale 5 with labels Bad,Good fills fields 1
                                    // and 2 and leaves 3 to 5 empty. When labels is null, no
                                    // lookup happens and every field starts empty.
                                    label_value = labels.get(i) != null ? labels.get(i).toString() : "";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            View label_layout = inflater.inflate(R.layout.label_layout, null);
                            EditText label_final = (EditText) label_layout.findViewById(R.id.label_text);
                            label_final.setHint("label " + (i + 1));
                            label_final.setText(label_value);
                            label_parent.addView(label_layout);
                            label_edittexts.add(label_final);
                        }

                        if (numberOfStar_ != null) {

                            // getPosition depends on how StringWithTag compares; the loop below
                            // then selects by the visible text as well, so a loaded count of 7
                            // lands on position 4.
                            int spinner_position = sp_adapter.getPosition(new StringWithTag(String.valueOf(numberOfStar_), Long.valueOf(numberOfStar_)));
                            spinner_star_rating.setSelection(spinner_position);

                        }

                        for (int i = 0; i < number_of_star_spinner_list.size(); i++) {
                            StringWithTag stringTag = number_of_star_spinner_list.get(i);
                            if (stringTag.string.equals(String.valueOf(numberOfStar_))) {
                                spinner_star_rating.setSelection(i);
                                break;
                            }
                        }

                    } else {

                        //store texts
                        ArrayList<EditText> txt_copy = new ArrayList<>();
                        // Later events keep the old fields in txt_copy before removing them, so
                        // their texts carry over by index. Going from 5 to 3 keeps the first three
                        // texts, and going from 5 to 7 copies five and adds two empty fields.
                        for (int i = 0; i < label_edittexts.size(); i++) {
                            txt_copy.add(label_edittexts.get(i));
                        }

                        label_edittexts.clear();
                        label_parent.removeAllViews();

                        StringWithTag string = (StringWithTag) parent.getItemAtPosition(position);


                        // scale follows the picked count, and the save sends it.
                        Integer size = Integer.valueOf(String.valueOf(string.tag));
                        scale = size;

                        for (int i = 0; i < size; i++) {
                            View label_layout = inflater.inflate(R.layout.label_layout, null);
                            EditText label_final = (EditText) label_layout.findViewById(R.id.label_text);
                            label_final.setHint("label " + (i + 1));
                            if (i < txt_copy.size()) {
                                label_final.setText(txt_copy.get(i).getText().toString());
                            }
                            label_parent.addView(label_layout);
                            label_edittexts.add(label_final);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // With nothing selected, numberOfStar_ empty fields replace the old ones and
                    // scale takes that count.
                    label_edittexts.clear();
                    label_parent.removeAllViews();
                    Integer label_layout_c = numberOfStar_;
                    scale = label_layout_c;

                    for (int i = 0; i < label_layout_c; i++) {
                        View label_layout = inflater.inflate(R.layout.label_layout, null);
                        EditText label_final = (EditText) label_layout.findViewById(R.id.label_text);
                        label_final.setHint("label " + (i + 1));
                        label_parent.addView(label_layout);
                        label_edittexts.add(label_final);
                    }

                }
            });


        } else if (type == 8) {
            // Smiley is saved as isNps 0 with shape 1.
            qtypeid = 5;
            is_nps = 0;
            shape = 1;
            View view = inflater.inflate(R.layout.create_smiley, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);


            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }

            MySpinner spinner_star_rating = (MySpinner) view.findViewById(R.id.spinner_star_rating);
            LinearLayout label_parent = (LinearLayout) view.findViewById(R.id.label_parent);

            LinearLayout spinner_linear_layout = (LinearLayout) view.findViewById(R.id.spinner_linear_layout);

            // Only 5 and 3 are offered, at positions 0 and 1.
            List<StringWithTag> number_of_star_spinner_list = new ArrayList<>();
            number_of_star_spinner_list.add(new StringWithTag("5", 5L));
            number_of_star_spinner_list.add(new StringWithTag("3", 3L));


            final ArrayAdapter<StringWithTag> sp_adapter = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, number_of_star_spinner_list);

            spinner_linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner_star_rating.performClick();
                }
            });

            sp_adapter.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner_star_rating.setAdapter(sp_adapter);

            spinner_star_rating.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Handles events as the Star Rating panel does, but this panel does not reset
                    // first_time1, so its restore step runs only if no earlier rating, NPS or Date
                    // Time event has already cleared it.
                    if (first_time1) {
                        first_time1 = false;
                        label_edittexts.clear();
                        label_parent.removeAllViews();
                        Integer label_layout_c = numberOfStar_;
                        scale = label_layout_c;

                        // The field count comes from numberOfStar_, so a loaded count of 7 creates
                        // seven fields even though only 5 and 3 can be picked here.
                        for (int i = 0; i < label_layout_c; i++) {
                            String label_value = null;
                            try {
                                if (labels != null) {
                                    label_value = labels.get(i) != null ? labels.get(i).toString() : "";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            View label_layout = inflater.inflate(R.layout.label_layout, null);
                            EditText label_final = (EditText) label_layout.findViewById(R.id.label_text);
                            label_final.setHint("label " + (i + 1));
                            label_final.setText(label_value);
                            label_parent.addView(label_layout);
                            label_edittexts.add(label_final);
                        }

                        if (numberOfStar_ != null) {

                            int spinner_position = sp_adapter.getPosition(new StringWithTag(String.valueOf(numberOfStar_), Long.valueOf(numberOfStar_)));
                            spinner_star_rating.setSelection(spinner_position);

                        }

                        for (int i = 0; i < number_of_star_spinner_list.size(); i++) {
                            StringWithTag stringTag = number_of_star_spinner_list.get(i);
                            if (stringTag.string.equals(String.valueOf(numberOfStar_))) {
                                spinner_star_rating.setSelection(i);
                                break;
                            }
                        }

                    } else {

                        //store texts
                        ArrayList<EditText> txt_copy = new ArrayList<>();
                        for (int i = 0; i < label_edittexts.size(); i++) {
                            txt_copy.add(label_edittexts.get(i));
                        }

                        label_edittexts.clear();
                        label_parent.removeAllViews();

                        StringWithTag string = (StringWithTag) parent.getItemAtPosition(position);


                        Integer size = Integer.valueOf(String.valueOf(string.tag));
                        scale = size;

                        for (int i = 0; i < size; i++) {
                            View label_layout = inflater.inflate(R.layout.label_layout, null);
                            EditText label_final = (EditText) label_layout.findViewById(R.id.label_text);
                            label_final.setHint("label " + (i + 1));
                            if (i < txt_copy.size()) {
                                label_final.setText(txt_copy.get(i).getText().toString());
                            }
                            label_parent.addView(label_layout);
                            label_edittexts.add(label_final);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    label_edittexts.clear();
                    label_parent.removeAllViews();
                    Integer label_layout_c = numberOfStar_;
                    // Here scale is set to 5 while the field count still comes from numberOfStar_,
                    // and a short toast shows once per field created.
                    scale = 5;

                    for (int i = 0; i < label_layout_c; i++) {
                        View label_layout = inflater.inflate(R.layout.label_layout, null);
                        EditText label_final = (EditText) label_layout.findViewById(R.id.label_text);
                        label_final.setHint("label " + (i + 1));
                        label_parent.addView(label_layout);
                        label_edittexts.add(label_final);
                        Toast.makeText(EditQuestionActivity.this, "bc", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } else if (type == 9) {
            // NPS is saved as isNps 1 with shape 0, the range in scale2 and the end texts in
            // labels2; this branch leaves scale as it was.
            qtypeid = 5;
            is_nps = 1;
            shape = 0;
            View view = inflater.inflate(R.layout.create_nps, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            //min_text

            EditText min_val_text = (EditText) view.findViewById(R.id.min_val_text);
            // A loaded end text replaces the layout's text only when it is not empty.
            if (!min_val_text_global.equals("")) {
                min_val_text.setText(min_val_text_global);
            }
            // label2_edittexts holds the low-end text at index 0 and the high-end text at index 1.
            // They are posted as labels2 in that order; the fields of an NPS panel built earlier
            // are dropped first.
            label2_edittexts.clear();
            label2_edittexts.add(min_val_text);

            EditText start_button_label = (EditText) view.findViewById(R.id.start_button_label);
            if (!max_val_text_global.equals("")) {
                start_button_label.setText(max_val_text_global);
            }
            label2_edittexts.add(start_button_label);
            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }

            MySpinner spinner_star_rating = (MySpinner) view.findViewById(R.id.spinner_star_rating);

            LinearLayout spinner_linear_layout = (LinearLayout) view.findViewById(R.id.spinner_linear_layout);
            List<StringWithTag> number_of_star_spinner_list = new ArrayList<>();
            // Range choices: [0-10] has tag 11 for its eleven points and [1-5] has tag 5.
            number_of_star_spinner_list.add(new StringWithTag("[0-10]", 11L));
            number_of_star_spinner_list.add(new StringWithTag("[1-5]", 5L));


            final ArrayAdapter<StringWithTag> sp_adapter = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, number_of_star_spinner_list);

            spinner_linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner_star_rating.performClick();
                }
            });

            sp_adapter.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner_star_rating.setAdapter(sp_adapter);

            spinner_star_rating.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The first event selects the item whose tag equals the loaded scale2, so 5
                    // selects position 1; a scale2 of 0, as when nothing was loaded, matches no
                    // item and the selection is left as it is.
                    if (first_time1) {
                        first_time1 = false;
                        for (int i = 0; i < number_of_star_spinner_list.size(); i++) {
                            StringWithTag stringTag = number_of_star_spinner_list.get(i);
                            if ((String.valueOf(scale2)).equals(String.valueOf(stringTag.tag))) {
                                spinner_star_rating.setSelection(i);
                                break;
                            }
                        }
                    } else {
                        // Later events copy the picked tag into scale2; choosing [0-10] sets 11.
                        StringWithTag string = (StringWithTag) parent.getItemAtPosition(position);

                        Integer size = Integer.valueOf(String.valueOf(string.tag));
                        scale2 = size;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

        } else if (type == 10) {
            // Ranking uses the choice panel without the other option.
            qtypeid = 6;
            View view = inflater.inflate(R.layout.create_checkbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            other_option_layout = (RelativeLayout) view.findViewById(R.id.other_option_layout);
            other_option_text_layout = (LinearLayout) view.findViewById(R.id.other_option_text_layout);

            // Both other views are hidden, and the save skips the other choice for this type.
            other_option_layout.setVisibility(View.GONE);
            other_option_text_layout.setVisibility(View.GONE);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            first_choice = (EditText) view.findViewById(R.id.first_choice);
            second_choice = (EditText) view.findViewById(R.id.second_choice);
            choice_textboxes.clear();
            choice_ids.clear();
            choice_ids.add(0, "");
            choice_ids.add(1, "");
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }


            LinearLayout other_choices = (LinearLayout) view.findViewById(R.id.other_choices);
            FloatingActionButton create_new_choice = (FloatingActionButton) view.findViewById(R.id.create_new_choice);
            create_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    final EditText choice_textbox = (EditText) choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_ids.add("");
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                            choice_ids.remove("");
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });

            // No is_choice_other check here: every loaded element fills a field by its position.
            if (choices != null) {
                choice_ids.clear();
                for (int i = 0; i < choices.length(); i++) {
                    final String choice_text = choices.getJSONObject(i).getString("choice");
                    final String choice_id = choices.getJSONObject(i).getString("id");

                    if (i == 0) {
                        first_choice.setText(choice_text);
                        choice_ids.add(0, choice_id);
                    } else if (i == 1) {
                        second_choice.setText(choice_text);
                        choice_ids.add(1, choice_id);
                        choice_textboxes.clear();
                    } else {

                        final View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                        final EditText choice_textbox = (EditText) choice_layout.findViewById(R.id.choice_text);
                        choice_textbox.setText(choice_text);
                        choice_textboxes.add(choice_textbox);
                        choice_ids.add(choice_id);
                        choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                other_choices.removeView(choice_layout);
                                choice_textboxes.remove(choice_textbox);
                                choice_ids.remove(choice_id);
                            }
                        });
                        other_choices.addView(choice_layout);

                    }

                }
            }

        } else if (type == 11) {
            // Date Time panel, whose sub-spinner sets useDate and useTime.
            qtypeid = 7;
            View view = inflater.inflate(R.layout.create_datetime, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }

            // use the loaded date/time settings, otherwise default to date only
            if (global_useDate != -1) {
                useDate = global_useDate;
            } else {
                useDate = 1;
            }

            if (global_useTime != -1) {
                useTime = global_useTime;
            } else {
                useTime = 0;
            }
            MySpinner spinner_datetime = (MySpinner) view.findViewById(R.id.spinner_datetime);
            LinearLayout spinner_linear_layout = (LinearLayout) view.findViewById(R.id.spinner_linear_layout);

            // Tags 1, 2 and 3 stand for date only, time only, and date with time.
            List<StringWithTag> spinner_list = new ArrayList<>();
            spinner_list.add(new StringWithTag("Date only", 1L));
            spinner_list.add(new StringWithTag("Time only", 2L));
            spinner_list.add(new StringWithTag("Date & Time", 3L));

            ArrayAdapter<StringWithTag> sp_adapter = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, spinner_list);


            sp_adapter.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner_datetime.setAdapter(sp_adapter);


            spinner_linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spinner_datetime.performClick();
                }
            });
            spinner_datetime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // A pick after the first event sets both flags from the tag: 1 gives date 1
                    // and time 0, 2 gives date 0 and time 1, and 3 gives both 1.
                    if (!first_time1) {
                        //for date only
                        StringWithTag string = (StringWithTag) parent.getItemAtPosition(position);
                        Integer size = Integer.valueOf(String.valueOf(string.tag));
                        if (size == 1) {
                            useDate = 1;
                            useTime = 0;
                        }
                        //for time only
                        else if (size == 2) {
                            useDate = 0;
                            useTime = 1;
                        }
                        //for date & time
                        else {
                            useDate = 1;
                            useTime = 1;
                        }
                    } else {
                        // The first event selects the item for the current flags; useDate 0 with
                        // useTime 0 matches none, so the selection is left as it is and both flags
                        // stay 0 until a pick.
                        first_time1 = false;
                        if (useDate == 1 && useTime == 0) {
                            spinner_datetime.setSelection(0);
                        } else if (useDate == 0 && useTime == 1) {
                            spinner_datetime.setSelection(1);
                        } else if (useDate == 1 && useTime == 1) {
                            spinner_datetime.setSelection(2);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

        } else if (type == 12) {
            // File Upload with subtype 2; the four file-type boxes are read by the save, which
            // requires at least one to be checked.
            qtypeid = 8;
            subtype = 2;

            View view = inflater.inflate(R.layout.create_file, null);
            select_image_checkbox = (CheckBox) view.findViewById(R.id.select_image_checkbox);
            select_doc_checkbox = (CheckBox) view.findViewById(R.id.select_doc_checkbox);
            select_audio_checkbox = (CheckBox) view.findViewById(R.id.select_audio_checkbox);
            select_video_checkbox = (CheckBox) view.findViewById(R.id.select_video_checkbox);
            // Restores the loaded file types; without a loaded question all four start unchecked.
            select_image_checkbox.setChecked(image_checked);
            select_doc_checkbox.setChecked(doc_checked);
            select_audio_checkbox.setChecked(audio_checked);
            select_video_checkbox.setChecked(video_checked);

            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }
        } else if (type == 13) {
            qtypeid = 8;
            // subtype 1 with no file-type boxes bound; the save sends only subtype and the counts
            // for this type.
            subtype = 1;

            View view = inflater.inflate(R.layout.create_file, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }
        } else if (type == 14) {
            // Group question: only a layout, with no required switch or fields; it marks
            // is_group_question, which decides the save's navigation.
            qtypeid = 9;

            View view = inflater.inflate(R.layout.create_group_question, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            is_group_question = true;
        }
        else if (type == 18) {
            // Yes or No is saved as a two-point rating, isNps 0 with shape 3.
            qtypeid = 5;
            is_nps = 0;
            scale = 2;
            shape = 3;
            View view = inflater.inflate(R.layout.create_yesno, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            LinearLayout label_parent = (LinearLayout) view.findViewById(R.id.label_parent);
            View label_layout = inflater.inflate(R.layout.label_layout, null);
            EditText label_final = (EditText) label_layout.findViewById(R.id.label_text);
            // Yes or No shows the loaded question's first two labels; a question loaded without
            // two labels starts from Yes and No. The cast holds because parse_data and this
            // branch only ever put strings into labels.
            if (labels == null || labels.length() < 2) {
                labels = new JSONArray().put("Yes").put("No");
            }
            // Label fields of an earlier rating panel are dropped first, so only these two are
            // sent.
            label_edittexts.clear();
            label_final.setText((String) labels.get(0));
            label_parent.addView(label_layout);
            label_edittexts.add(label_final);

            View label_layout1 = inflater.inflate(R.layout.label_layout, null);
            EditText label_final1 = (EditText) label_layout1.findViewById(R.id.label_text);
            label_final1.setText((String) labels.get(1));
            label_parent.addView(label_layout1);
            label_edittexts.add(label_final1);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }
        } else if (type == 19) {
            // Contact Information panel: five fields, each with a show box, a text and a required
            // box.
            qtypeid = 11;
            View view = inflater.inflate(R.layout.create_contact_info, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);

            contact_name_show = (CheckBox) view.findViewById(R.id.contact_name_show);
            contact_phone_show = (CheckBox) view.findViewById(R.id.contact_phone_show);
            contact_email_show = (CheckBox) view.findViewById(R.id.contact_email_show);
            contact_dob_show = (CheckBox) view.findViewById(R.id.contact_dob_show);
            contact_doa_show = (CheckBox) view.findViewById(R.id.contact_doa_show);

            contact_name_required = (CheckBox) view.findViewById(R.id.contact_name_required);
            contact_email_required = (CheckBox) view.findViewById(R.id.contact_email_required);
            contact_phone_required = (CheckBox) view.findViewById(R.id.contact_phone_required);
            contact_dob_required = (CheckBox) view.findViewById(R.id.contact_dob_required);
            contact_doa_required = (CheckBox) view.findViewById(R.id.contact_doa_required);

            contact_name = (EditText) view.findViewById(R.id.contact_name);
            contact_email = (EditText) view.findViewById(R.id.contact_email);
            contact_phone = (EditText) view.findViewById(R.id.contact_phone);
            contact_dob = (EditText) view.findViewById(R.id.contact_dob);
            contact_doa = (EditText) view.findViewById(R.id.contact_doa);

            checkbox_required = (Switch) view.findViewById(R.id.checkbox_required);
            if (isrequired == 1) {
                checkbox_required.setChecked(true);
            }

            // Reads the loaded question object again; survey_qq is set by parse_data.
            JSONObject question = survey_qq.getJSONObject("question");
            // All show boxes start unchecked and are checked only for fields present in the loaded
            // question.
            contact_name_show.setChecked(false);
            contact_email_show.setChecked(false);
            contact_phone_show.setChecked(false);
            contact_dob_show.setChecked(false);
            contact_doa_show.setChecked(false);

            // org.json's getString returns the text "null" for a JSON null, so that text means the
            // field is hidden, and a missing key throws JSONException. For example, email set to
            // Email checks its show box, fills the text and checks required when email_compulsory
            // is "1"; email null leaves the show box unchecked and the other two as inflated.
            if (question.getString("name") != null && !(question.getString("name")).equals("null")) {
                contact_name_show.setChecked(true);
                contact_name.setText(question.getString("name"));
                contact_name_required.setChecked(question.getString("name_compulsory").equals("1"));
            }
            if (question.getString("email") != null && !(question.getString("email")).equals("null")) {
                contact_email_show.setChecked(true);
                contact_email.setText(question.getString("email"));
                contact_email_required.setChecked(question.getString("email_compulsory").equals("1"));
            }
            if (question.getString("phone") != null && !(question.getString("phone")).equals("null")) {
                contact_phone_show.setChecked(true);
                contact_phone.setText(question.getString("phone"));
                contact_phone_required.setChecked(question.getString("phone_compulsory").equals("1"));
            }
            if (question.getString("date_of_birth") != null && !(question.getString("date_of_birth")).equals("null")) {
                contact_dob_show.setChecked(true);
                contact_dob.setText(question.getString("date_of_birth"));
                contact_dob_required.setChecked(question.getString("date_of_birth_compulsory").equals("1"));
            }
            if (question.getString("date_of_anniversary") != null && !(question.getString("date_of_anniversary")).equals("null")) {
                contact_doa_show.setChecked(true);
                contact_doa.setText(question.getString("date_of_anniversary"));
                contact_doa_required.setChecked(question.getString("date_of_anniversary_compulsory").equals("1"));
            }
        }
    }

    /**
     * Save click handler: checks the inputs of the panel built last, posts the question as JSON
     * and leaves the screen on success. The choice rows are checked first, then the question text,
     * and a failed check shows a toast and sends nothing. Only the keys of the current type go
     * into the question object, except that Yes or No also sends labels2.
     */
    public void editQuestionPostDetails(View view) throws JSONException {

        // Local arrays that shadow the fields of the same names.
        JSONArray choices = new JSONArray();
        JSONArray labels = new JSONArray();
        JSONArray labels2 = new JSONArray();
        if (type == 4 || type == 5 || type == 6 || type == 10) {
            if (first_choice != null) {
                if (first_choice.getText().toString().equals("")) {
                    Toast.makeText(this, "First Choice cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each choice is sent as id, text and choice_other. For example, loaded A (id 11),
                // a new B and a checked other choice Other give ids 11, empty and empty, with
                // choice_other 0, 0 and 1.
                JSONObject choice = new JSONObject();
                // choice_ids.get(0) is the loaded id or the empty placeholder added when the panel
                // was built.
                choice.put("id", choice_ids.get(0));
                choice.put("text", first_choice.getText().toString());
                choice.put("choice_other", 0);
                choices.put(choice);
            }

            if (second_choice != null) {
                if (second_choice.getText().toString().equals("")) {
                    Toast.makeText(this, "Second Choice cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject choice = new JSONObject();
                choice.put("id", choice_ids.get(1));
                choice.put("text", second_choice.getText().toString());
                choice.put("choice_other", 0);
                choices.put(choice);
            }

            for (int i = 0; i < choice_textboxes.size(); i++) {
                if (choice_textboxes.get(i).getText().toString().equals("")) {
                    Toast.makeText(this, "Choice cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject choice = new JSONObject();
                // Row i takes its id from index i + 2, after the two fixed choices.
                choice.put("id", choice_ids.get(i + 2));
                choice.put("text", choice_textboxes.get(i).getText().toString());
                choice.put("choice_other", 0);
                choices.put(choice);
            }

            // Ranking has no other choice; the other types send it only while its box is checked,
            // and its text may be empty.
            if (type != 10) {
                if (checkbox_other_question.isChecked()) {
                    JSONObject choice = new JSONObject();
                    // With no loaded other choice, the id is sent empty.
                    if (other_choice_id == null) {
                        choice.put("id", "");
                    } else {
                        choice.put("id", other_choice_id);
                    }
                    choice.put("text", other_question_choice_text.getText().toString());
                    choice.put("choice_other", 1);
                    choices.put(choice);
                }
            }
        }

        // Label texts are collected for every type, but only the Star Rating, Smiley and Yes or No
        // requests include them.
        for (int i = 0; i < label_edittexts.size(); i++) {
            labels.put(label_edittexts.get(i).getText().toString());
        }

        // End texts, low then high; only the NPS and Yes or No requests include them.
        for (int i = 0; i < label2_edittexts.size(); i++) {
            labels2.put(label2_edittexts.get(i).getText().toString());
        }

        // Sets the field so the request below uses the current text.
        question_text = questionText.getText().toString();

        // An empty question text stops the save before the request is built.
        if (question_text.equals("")) {
            if (type != -1) {
                Toast.makeText(this, "Question Text cannot be empty", Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // The saving dialog appears only after the checks above passed; the file-type check below
        // must dismiss it itself.
        final AlertDialog p = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Saving question...")
                .setCancelable(false)
                .build();
        p.show();

        // Replaced below by a queue chosen by Android version.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        JSONObject params = new JSONObject();


        try {
            // qqid is the id from the intent and names the question to update.
            params.put("qqid", question_id);
            params.put("userid", userid);

            JSONObject question = new JSONObject();
            // screen_no is always 1; question_no is the number the screen was opened with.
            question.put("screen_no", 1);
            question.put("question_no", question_no);
            // qtype is qtypeid as last set by create_question or parse_data.
            question.put("qtype", qtypeid);
            question.put("text", question_text);

            // Without a required switch, isrequired is left out of the request.
            if (checkbox_required != null) {
                question.put("isrequired", checkbox_required.isChecked() ? 1 : 0);
            }

            question.put("gparent_qqid", gparent_qqid);
            question.put("cparent_qqid", cparent_qqid);


            // Text types send the limit as currently typed and the character-class flags set by
            // the panel.
            if (type == 1 || type == 2 || type == 3) {
                question.put("characters_limit", maximum_length.getText().toString());
                question.put("is_textbox", is_textbox);
                question.put("small_letters_allowed", small_letters_allowed);
                question.put("capital_letters_allowed", capital_letters_allowed);
                question.put("special_charaters_allowed", special_charaters_allowed);
                question.put("numbers_allowed", numbers_allowed);

            } else if (type == 4) {
                question.put("choices", choices);

            } else if (type == 5) {
                question.put("choices", choices);

            } else if (type == 6) {
                question.put("choices", choices);

            } else if (type == 7) {
                // Rating types send the count, the shape and one label per field.
                question.put("is_nps", is_nps);
                question.put("scale", scale);
                question.put("shape", shape);
                question.put("labels", labels);

            } else if (type == 8) {
                question.put("is_nps", is_nps);
                question.put("scale", scale);
                question.put("shape", shape);
                question.put("labels", labels);

            } else if (type == 9) {

                // NPS sends both scale and scale2, and labels2 but not labels.
                question.put("is_nps", is_nps);
                question.put("scale", scale);
                question.put("scale2", scale2);
                question.put("shape", shape);
                question.put("labels2", labels2);

            } else if (type == 10) {
                question.put("choices", choices);

            } else if (type == 11) {
                // The min and max values are the empty field strings.
                question.put("useDate", useDate);
                question.put("useTime", useTime);
                question.put("minDate", minDate);
                question.put("maxDate", maxDate);
                question.put("minTime", minTime);
                question.put("maxTime", maxTime);

            } else if (type == 12) {
                // File Upload allows exactly one file: minCount and maxCount are both 1.
                question.put("subtype", subtype);
                question.put("minCount", 1);
                question.put("maxCount", 1);

                question.put("is_img", select_image_checkbox.isChecked() ? 1 : 0);
                question.put("is_doc", select_doc_checkbox.isChecked() ? 1 : 0);
                question.put("is_audio", select_audio_checkbox.isChecked() ? 1 : 0);
                question.put("is_video", select_video_checkbox.isChecked() ? 1 : 0);

                // At least one file type must be on; otherwise the dialog is closed and nothing is
                // sent.
                if (!(select_image_checkbox.isChecked() || select_doc_checkbox.isChecked() || select_audio_checkbox.isChecked() || select_video_checkbox.isChecked())) {
                    if (!EditQuestionActivity.this.isFinishing()) {
                        if (p != null) {
                            p.dismiss();
                        }
                    }
                    Toast.makeText(this, "Select atleast one file type", Toast.LENGTH_LONG).show();
                    return;
                }

            } else if (type == 13) {
                question.put("subtype", subtype);
                question.put("minCount", 1);
                question.put("maxCount", 1);

            } else if (type == 18) {
                // Yes or No sends both label lists; labels2 holds NPS end texts only if an NPS
                // panel was built earlier, and is empty otherwise.
                question.put("is_nps", is_nps);
                question.put("scale", scale);
                question.put("scale2", scale2);
                question.put("shape", shape);
                question.put("labels2", labels2);
                question.put("labels", labels);
            } else if (type == 19) {
                // Each contact field sends its show flag, its text and its compulsory flag, the
                // flags as 1 or 0.
                question.put("name_show", contact_name_show.isChecked() ? 1 : 0);
                question.put("name", contact_name.getText().toString());
                question.put("name_compulsory", contact_name_required.isChecked() ? 1 : 0);

                question.put("phone_show", contact_phone_show.isChecked() ? 1 : 0);
                question.put("phone", contact_phone.getText().toString());
                question.put("phone_compulsory", contact_phone_required.isChecked() ? 1 : 0);

                question.put("email_show", contact_email_show.isChecked() ? 1 : 0);
                question.put("email", contact_email.getText().toString());
                question.put("email_compulsory", contact_email_required.isChecked() ? 1 : 0);

                question.put("dob_show", contact_dob_show.isChecked() ? 1 : 0);
                question.put("dob", contact_dob.getText().toString());
                question.put("dob_compulsory", contact_dob_required.isChecked() ? 1 : 0);

                question.put("doa_show", contact_doa_show.isChecked() ? 1 : 0);
                question.put("doa", contact_doa.getText().toString());
                question.put("doa_compulsory", contact_doa_required.isChecked() ? 1 : 0);

                // The thank-you SMS and email flags are always sent as 0.
                question.put("send_thankyou_sms", 0);
                question.put("send_thankyou_email", 0);
            }
            params.put("question", question);

            // dependon always names question 0.
            JSONObject dependon = new JSONObject();
            dependon.put("qqid", 0);
            params.put("dependon", dependon);


        } catch (JSONException e) {
            // A JSONException is only printed; the request still goes out with the keys put so
            // far.
            e.printStackTrace();
        }
        // The body is fixed here; edits made while the request runs are not sent.
        final String finalrequestBody = params.toString();

        // A StringRequest, so the reply is parsed here: a reply that is not JSON, lacks status or
        // has a false status only closes the dialog and leaves the form open.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, Constant.editQuestionPostDetails, new Response.Listener<String>() {
            @Override
            public void onResponse(String str_response) {
                if (!EditQuestionActivity.this.isFinishing()) {
                    if (p != null) {
                        p.dismiss();
                    }
                }
                JSONObject response = null;
                try {
                    response = new JSONObject(str_response);

                    if (response.getBoolean("status")) {
                        // A normal question returns to NewSurveyActivityWithoutScreen with
                        // FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above it when it is
                        // already in the task; a group question starts this activity again, with
                        // no extras.
                        if (!EditQuestionActivity.this.is_group_question) {
                            Intent intent = new Intent(EditQuestionActivity.this, NewSurveyActivityWithoutScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            // The toast is shown after finish; a toast is not part of the
                            // activity's window, so it still appears.
                            Toast.makeText(EditQuestionActivity.this, "Question saved successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(EditQuestionActivity.this, EditQuestionActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            Toast.makeText(EditQuestionActivity.this, "Question saved successfully", Toast.LENGTH_SHORT).show();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error shows Volley's message and keeps the form, so the user can try
                // again.
                Toast.makeText(EditQuestionActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                if (!EditQuestionActivity.this.isFinishing()) {
                    if (p != null) {
                        p.dismiss();
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    return finalrequestBody == null ? null : finalrequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", finalrequestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // Same Basic authorization as the load request.
                String auth = "Basic " + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP);
                header.put("Authorization", auth);

                return header;
            }
        };

        // 20 seconds per attempt with one retry; with a backoff multiplier of 1, Volley's
        // DefaultRetryPolicy adds the timeout to itself, so the retry may wait 40 seconds.
        int socketTimeout = 20000; // 20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        jsonObjectRequest.setRetryPolicy(policy);


        // Same stack choice as the load request.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19) {
            HurlStack stack = null;
            try {
                stack = new HurlStack(null, new TLSSocketFactory());
            } catch (KeyManagementException e) {
                e.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                stack = new HurlStack();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                stack = new HurlStack();
            }
            requestQueue = Volley.newRequestQueue(this, (HttpStack) stack);
        } else {
            requestQueue = Volley.newRequestQueue(this);
        }

        // Queues the save; the listeners above run on the main thread when it ends.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Asks before leaving when the question text holds any character, since leaving drops unsaved
     * edits; an empty text closes the screen at once.
     */
    @Override
    public void onBackPressed() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        String questionTextt = questionText.getText().toString();
        // Takes at most the first 7 characters, so Hi stays Hi and Question one becomes Questio;
        // only the emptiness of this prefix is used, which matches the emptiness of the whole
        // text, and text of only spaces also asks.
        int limit = 7;
        if(7 >= questionTextt.length()){
            limit = questionTextt.length();
        }

        questionTextt = questionTextt.substring(0, limit);
        if(questionTextt.length() > 0){
            builder.setTitle("Discard Changes?");
            builder.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Discard closes the dialog and then the screen, without saving.
                    dialog.dismiss();
                    finish();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the dialog and keeps the form as it is.
                    dialog.dismiss();
                }
            });
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            // Nothing typed, so the screen closes without asking.
            finish();
        }
    }

    /**
     * Layout click handler that behaves like the back key, discard question included.
     */
    public void cancel(View view) {
        onBackPressed();
    }

    public void showDropDown(View view) {

    }

    /**
     * Opens the plans web page with ACTION_VIEW; when no app can handle it,
     * ActivityNotFoundException is printed and nothing else happens.
     */
    public void upgrade_plan(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.survey-vendor.example/survey#plans"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


}
