/*
 * Loads one survey form from the server, caches it and its skip-logic data in shared preferences,
 * and shows its questions as a preview with edit, delete, copy and settings entry points. onCreate
 * starts two independent POSTs: getFormList stores the user's form list, and getSurveyQuestions
 * fetches the form whose id is stored under "survey_form_id_new". getDependencyQuestions runs only
 * from that form's success path, and its reply drives rearrangeScreenQuestion and then
 * renderAllQuestions, so jsonData, formDetails and questionnaireArrayWithChild must be set before
 * rendering starts. The id and text lists filled during that pass feed the settings sheet, the
 * rearrange screen, new-question numbering and CopyQuestion. A successful delete or copy opens a
 * fresh instance of this activity, so the whole chain runs again on fresh data.
 */
package com.valdatra.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.adapters.RecyclerListAdapter;
import com.valdatra.fragments.QuestionMenuBottomSheetFragment;
import com.valdatra.fragments.SurveyMenuBottomSheetFragment;
import com.valdatra.helper.OnStartDragListener;
import com.valdatra.helper.SimpleItemTouchHelperCallback;
import com.valdatra.models.StringWithTag;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;
import com.valdatra.utilities.Utility;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnStartDragListener so the ranking lists built in renderAllQuestions can hand drag
 * starts back to the activity. Volley delivers every reply below on the main thread, which is why
 * the listeners can touch views and fields directly.
 */
public class NewSurveyActivityWithoutScreen extends AppCompatActivity implements OnStartDragListener {
    /**
     * Filled from the form's "surveyform" object once getSurveyQuestions succeeds.
     */
    TextView survey_name, survey_description;
    /**
     * jsonData holds the form's "data" object after it has passed through Utility.getJSONofParent;
     * formDetails is its "surveyform" child, which the rating layout also reads for
     * "is_landscape".
     */
    JSONObject jsonData, formDetails;
    /**
     * Top-level questions of the form; entries with question_type_id "9" may carry a "child"
     * array. rearrangeScreenQuestion rewrites each entry's "question_no" in place before rendering
     * reads it.
     */
    JSONArray questionnaireArrayWithChild;
    LayoutInflater inflater;
    /**
     * Scratch view, reassigned for the welcome page, each question and the thank-you page just
     * before each is added to screen_question_parent_layout.
     */
    View question_view;
    Toolbar toolbar = null;
    /**
     * Holds only the helper of the ranking question rendered last; the per-list helpers live in
     * each RecyclerView's tag.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Parallel with listOfQuestions: index i holds the text, and listOfQuestions the id, of the
     * i-th top-level question in display order. Both lists are only ever appended to, once per
     * activity instance.
     */
    ArrayList<String> listOfQuestionText;
    ArrayList<Integer> listOfQuestions;
    /**
     * Receives the welcome page, then each top-level question, then the thank-you page, in that
     * order.
     */
    LinearLayout screen_question_parent_layout;
    /**
     * One non-cancelable dialog spanning both form requests; only code in getSurveyQuestions and
     * getDependencyQuestions dismisses it.
     */
    AlertDialog progressDialogGlobal;
    /**
     * Used only by getFormList; the other requests build their own queues.
     */
    RequestQueue requestQueue;
    /**
     * Display density used for dp-to-px conversion with rounding: at 2.0, 48 dp becomes (int)(48 *
     * 2.0 + 0.5) = 96 px.
     */
    Float scale;
    ImageView logo_image_preview;
    /**
     * Stays null until getSurveyQuestions succeeds; share passes it on as is.
     */
    String unique_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_survey_without_screen);
        listOfQuestionText = new ArrayList<>();
        listOfQuestions = new ArrayList<>();
        screen_question_parent_layout = findViewById(R.id.screen_question_parent_layout);
        survey_name = findViewById(R.id.survey_name);
        survey_description = findViewById(R.id.survey_description);
        scale = getResources().getDisplayMetrics().density;
        logo_image_preview = findViewById(R.id.logo_image_preview);
        // The toolbar is looked up and given a back action only on API 21 and up; below that the
        // field stays null.
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes the toolbar arrow through the same dashboard navigation as the
                    // hardware back key.
                    onBackPressed();
                }
            });
        }
        // setCancelable(false) keeps the user from closing the dialog while the form loads, so the
        // screen stays blocked until a reply or error closes it.
        progressDialogGlobal = new SpotsDialog.Builder()
                .setContext(this)
                .setCancelable(false)
                .build();
        // Installs a VM policy built with no detections enabled, replacing whatever VM policy was
        // set before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Every question view in renderAllQuestions is inflated through this application-context
        // inflater.
        inflater = LayoutInflater.from(getApplicationContext());
        // Both requests are queued at once and their replies may come back in either order; they
        // share no fields, since getFormList only writes the "form_list" preference.
        getSurveyQuestions();
        getFormList();
    }

    /**
     * Posts the stored user id and, when the reply's "status" is true, saves its "data" array as a
     * string under "form_list". A false status or a parse failure leaves that preference
     * untouched.
     */
    public void getFormList() {
        // On API 19 and below the TLS 1.2 branch further down makes the queue, with its own stack.
        if (requestQueue == null && Build.VERSION.SDK_INT > 19) {
            requestQueue = Volley.newRequestQueue(this);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Made final so the anonymous request subclass can read it in getBody.
        final String requestBody = body.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.surveyforms, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray();
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws when "status" is absent, which lands in the catch below
                    // and skips the save.
                    boolean status = jsonObject.getBoolean("status");

                    if (status) {
                        array = jsonObject.getJSONArray("data");
                        StoredSharedpreferences.getInstance(NewSurveyActivityWithoutScreen.this).putString("form_list", array.toString());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures only show a toast with Volley's message; nothing is
                // retried beyond the retry policy.
                Toast.makeText(NewSurveyActivityWithoutScreen.this, error.getMessage(), Toast.LENGTH_SHORT).show();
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
                HashMap<String, String> params = new HashMap<>();

                String credentials = Constant.api_credentials;
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);

                return params;
            }
        };
        // 20000 ms timeout, one retry, backoff multiplier 1.0. Volley grows the timeout by timeout
        // × multiplier on each retry, so the retry waits 40000 ms before the error listener fires.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        // On API 16 to 19 the queue uses a HurlStack over TLSSocketFactory; if that factory can't
        // be built, a plain HurlStack with the platform's default sockets takes its place so the
        // request is still sent.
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
            // Checked again so a repeated call reuses the queue built on an earlier call.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            }
        } else {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
        }
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the dashboard is then started explicitly.
        super.onBackPressed();
        Intent intent = new Intent(NewSurveyActivityWithoutScreen.this, Dashboard_New.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing Dashboard_New in the
        // task instead of stacking another copy on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The number passed becomes the "question_no" extra; add_new_question supplies the count of
     * top-level questions, so with 4 questions shown the new one is sent 4.
     */
    public void create_new_question(int iteration) {
        Intent intent = new Intent(this, NewQuestionActivity.class);
        intent.putExtra("question_no", iteration);
        startActivity(intent);
    }

    /**
     * Loads the form named by "survey_form_id_new" and shows the progress dialog. On success the
     * dialog stays up until getDependencyQuestions() answers. A false status, a JSON error or a
     * network error dismisses it here.
     */
    public void getSurveyQuestions() {
        progressDialogGlobal.setMessage("Loading Survey Form...");
        progressDialogGlobal.show();
        // Read once and made final so the success listener can use it as the cache key for this
        // form.
        final String surveyform_id = StoredSharedpreferences.getInstance(this).getString("survey_form_id_new");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
            jsonObject.put("surveyform_id", surveyform_id);
        } catch (Exception e) {
            e.printStackTrace();
            if (!isFinishing()) {
                if (progressDialogGlobal != null) {
                    progressDialogGlobal.dismiss();
                }
            }
        }
        // JsonObjectRequest sends jsonObject as the JSON body, so no getBody override is needed
        // here, unlike getFormList.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.surveyform, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean status = response.getBoolean("status");
                    if (status) {
                        jsonData = response.getJSONObject("data");
                        // "survey_forms" holds one JSON object mapping form id to that form's data
                        // string. An empty or "{}" value starts a new map; otherwise it is parsed
                        // and this form's entry added or overwritten. With {"12":"…"} stored,
                        // loading form 15 yields {"12":"…","15":"…"}, and loading 12 again
                        // replaces only its own entry.
                        String survey_forms = StoredSharedpreferences.getInstance(NewSurveyActivityWithoutScreen.this).getString("survey_forms");
                        JSONObject allSurveys;
                        if (survey_forms.equals("") || survey_forms.equals("{}")) {
                            allSurveys = new JSONObject();
                        } else {
                            allSurveys = new JSONObject(survey_forms);
                        }
                        // The cached copy is the raw "data" object, taken before
                        // Utility.getJSONofParent is applied on the next lines.
                        allSurveys.put(surveyform_id, response.getJSONObject("data").toString());
                        StoredSharedpreferences.getInstance(NewSurveyActivityWithoutScreen.this).putString("survey_forms", allSurveys.toString());
                        // Everything after this point, including rendering, reads the result of
                        // getJSONofParent rather than the raw reply.
                        jsonData = Utility.getJSONofParent(jsonData);

                        formDetails = jsonData.getJSONObject("surveyform");
                        survey_name.setText(formDetails.getString("name"));
                        // Stored so share can pass the form name without reloading it.
                        StoredSharedpreferences.getInstance(NewSurveyActivityWithoutScreen.this).putString("survey_form_name", formDetails.getString("name"));
                        String description = formDetails.getString("description");
                        // The server may send an empty string or the literal text "null"; either
                        // keeps the layout's default description.
                        if (!(description.equals("null") || description.equals(""))) {
                            survey_description.setText(formDetails.getString("description"));
                        }
                        // Must be set before getDependencyQuestions is called, because that reply
                        // decides whether anything is rendered from this array.
                        questionnaireArrayWithChild = jsonData.getJSONArray("questionnaire");
                        unique_key = formDetails.getString("unique_key");
                        Picasso.get()
                                .load(Constant.baseUrlWithoutWebservice + formDetails.getString("logo"))
                                .into(logo_image_preview);
                        // Rendering waits for the skip-logic reply, and the progress dialog stays
                        // up until that reply arrives.
                        getDependencyQuestions();
                    } else if (!isFinishing()) {
                        progressDialogGlobal.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!isFinishing()) {
                        if (progressDialogGlobal != null) {
                            progressDialogGlobal.dismiss();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    if (progressDialogGlobal != null) {
                        progressDialogGlobal.dismiss();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String credentials = Constant.api_credentials;
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        // This local shadows the requestQueue field, so every call builds a new queue instead of
        // reusing getFormList's.
        RequestQueue requestQueue;
        // Same API 16 to 19 TLS stack choice, and the same fallback, as in getFormList.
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
            requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
        } else {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the skip-logic data for the same stored form id; it is called only from
     * getSurveyQuestions' success path. It closes the progress dialog, caches the reply, then
     * renders the questions when the questionnaire is not empty.
     */
    public void getDependencyQuestions() {
        final String surveyform_id = StoredSharedpreferences.getInstance(this).getString("survey_form_id_new");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("surveyform_id", surveyform_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.getSkipLogic, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so a later parse or render failure still leaves no
                // dialog on screen.
                if (!isFinishing()) {
                    if (progressDialogGlobal != null) {
                        progressDialogGlobal.dismiss();
                    }
                }
                try {
                    boolean status = response.getBoolean("status");

                    // A form without rules comes back as an empty array, whose getString text is
                    // "[]". Clearing "dependency_json" to "" keeps that single key from still
                    // holding the rules of a form opened earlier.
                    if (!response.getString("data").equals("[]")) {
                        JSONObject skipQuestion = response.getJSONObject("data");
                        // "dependency_json" always describes the form loaded last, while
                        // "survey_forms_skip_logic" below keeps one entry per form id.
                        StoredSharedpreferences.getInstance(NewSurveyActivityWithoutScreen.this).putString("dependency_json", skipQuestion.toString());
                        String survey_forms = StoredSharedpreferences.getInstance(NewSurveyActivityWithoutScreen.this).getString("survey_forms_skip_logic");
                        JSONObject allSurveys;
                        // Same map-building rule as "survey_forms" in getSurveyQuestions: an empty
                        // or "{}" value starts a new object, and this form's entry is added or
                        // replaced.
                        if (survey_forms.equals("") || survey_forms.equals("{}")) {
                            allSurveys = new JSONObject();
                        } else {
                            allSurveys = new JSONObject(survey_forms);
                        }
                        allSurveys.put(surveyform_id, response.getJSONObject("data").toString());
                        StoredSharedpreferences.getInstance(NewSurveyActivityWithoutScreen.this).putString("survey_forms_skip_logic", allSurveys.toString());
                    } else {
                        StoredSharedpreferences.getInstance(NewSurveyActivityWithoutScreen.this).putString("dependency_json", "");
                    }
                    // With an empty or missing questionnaire nothing is rendered, not even the
                    // welcome and thank-you pages, since renderAllQuestions is never reached.
                    if (questionnaireArrayWithChild == null || questionnaireArrayWithChild.length() == 0) {

                    } else if (questionnaireArrayWithChild.length() > 0) {
                        rearrangeScreenQuestion();
                    }
                } catch (JSONException e) {
                    // JSONExceptions thrown by rearrangeScreenQuestion and renderAllQuestions also
                    // land here, so rendering stops at the first question missing a key; views
                    // added before it stay on screen.
                    e.printStackTrace();
                    if (!isFinishing()) {
                        if (progressDialogGlobal != null) {
                            progressDialogGlobal.dismiss();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    if (progressDialogGlobal != null) {
                        progressDialogGlobal.dismiss();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String credentials = Constant.api_credentials;
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        RequestQueue requestQueue;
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
            requestQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
        } else {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Renumbers the top-level questions 1..n in array order and fills the id and text lists in the
     * same order, then renders. Example: server numbers 2, 5 and 9 become "1", "2" and "3". Child
     * questions inside groups keep their server numbers.
     */
    private void rearrangeScreenQuestion() throws JSONException {
        int question_no;
        int question_no_overall = 0;
        for (int i = 0; i < questionnaireArrayWithChild.length(); i++) {

            JSONObject jsonObjectQuestion = questionnaireArrayWithChild.getJSONObject(i);
            question_no = Integer.valueOf(jsonObjectQuestion.getString("question_no"));
            int qqid = Integer.valueOf(jsonObjectQuestion.getString("id"));
            question_no_overall++;
            // Stored back as a string because renderAllQuestions reads "question_no" with
            // getString and parses it.
            jsonObjectQuestion.put("question_no", String.valueOf(question_no_overall));
            // listOfQuestions and listOfQuestionText are appended in the same iteration, so index
            // i of each always refers to the same question.
            listOfQuestions.add(qqid);
            // The entry is the same object already in the array, so this put leaves the array's
            // contents unchanged.
            questionnaireArrayWithChild.put(i, jsonObjectQuestion);
            listOfQuestionText.add(jsonObjectQuestion.getString("question_text"));
        }
        renderAllQuestions();
    }

    /**
     * Builds the whole preview into screen_question_parent_layout: an optional welcome page, one
     * view per top-level question chosen by "question_type_id", then an optional thank-you page.
     * Each question view gets a numbered title and a settings button, and type-specific controls
     * go into its "choice_options" container. Any missing key throws JSONException and stops the
     * loop at that question.
     */
    private void renderAllQuestions() throws JSONException {

        // The welcome page is drawn only when the form data has a "welcome_page" object; its image
        // comes from the base URL plus "uploads/surveyform/".
        if (jsonData.has("welcome_page")) {
            JSONObject welcome_page = jsonData.getJSONObject("welcome_page");
            // Inflated with a null parent, so the root's layout_* attributes are dropped and
            // addView's default layout params apply instead.
            question_view = inflater.inflate(R.layout.question_answer_loop_welcome_page_view, null);
            ImageView welcomajepage_image = question_view.findViewById(R.id.welcome_page_image);
            Picasso.get()
                    .load(Constant.baseUrlWithoutWebservice + "uploads/surveyform/" + welcome_page.getString("image"))
                    .into(welcomajepage_image);
            TextView heading_text = question_view.findViewById(R.id.welcome_text);
            heading_text.setText(welcome_page.getString("heading_text"));
            ImageView edit = question_view.findViewById(R.id.edit_welcome);
            // Opens NewQuestionActivity with the "edit_welcome" flag rather than a question
            // number.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewSurveyActivityWithoutScreen.this, NewQuestionActivity.class);
                    intent.putExtra("edit_welcome", true);
                    startActivity(intent);
                }
            });
            screen_question_parent_layout.addView(question_view);
        }
        for (int i = 0; i < questionnaireArrayWithChild.length(); i++) {
            JSONObject jsonObjectQuestion = questionnaireArrayWithChild.getJSONObject(i);
            // Final locals so each question's click listeners capture that question's own id and
            // display number, not the loop's last values.
            final int  question_id = Integer.valueOf(jsonObjectQuestion.getString("id"));
            final int tempQuestionNo = Integer.valueOf(jsonObjectQuestion.getString("question_no"));
            // Type "9" uses a group layout: an add-to-group action plus one row per child
            // question, each with its own edit and delete.
            if (jsonObjectQuestion.getString("question_type_id").equals("9")) {
                question_view = inflater.inflate(R.layout.question_text_group_with_edit, null);
                TextView add_question_to_group_without_screen = question_view.findViewById(R.id.add_question_to_group);
                add_question_to_group_without_screen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewSurveyActivityWithoutScreen.this, NewQuestionActivity.class);
                        // The group's own id is passed as "grouping_parent_qqid" so the new
                        // question is created inside this group.
                        intent.putExtra("grouping_parent_qqid", question_id);
                        startActivity(intent);
                    }
                });
                LinearLayout linearLayout_Grouping = question_view.findViewById(R.id.child_questions);
                // "child" is optional; a group without it shows only its header and add action.
                if (jsonObjectQuestion.has("child")) {
                    JSONArray groupingQuestion = jsonObjectQuestion.getJSONArray("child");
                    for (int j = 0; j < groupingQuestion.length(); j++) {
                        JSONObject jsonObject = groupingQuestion.getJSONObject(j);
                        // Children keep their server "question_no", since rearrangeScreenQuestion
                        // renumbers only top-level entries.
                        final int questionNoDisplay = Integer.valueOf(jsonObject.getString("question_no"));
                        final int qqid = Integer.valueOf(jsonObject.getString("id"));
                        View ll_child = inflater.inflate(R.layout.question_text_child, null);
                        TextView questionTextview_group_child = ll_child.findViewById(R.id.questionTextview);
                        questionTextview_group_child.setText(jsonObject.getString("question_text"));
                        TextView edit = ll_child.findViewById(R.id.edit_question);
                        edit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(NewSurveyActivityWithoutScreen.this, EditQuestionActivity.class);
                                // Both extras are sent as strings, unlike the int "question_no"
                                // that create_new_question sends.
                                intent.putExtra("question_no", String.valueOf(questionNoDisplay));
                                intent.putExtra("question_id", String.valueOf(qqid));
                                startActivity(intent);
                            }
                        });

                        TextView delete = ll_child.findViewById(R.id.delete_question);
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deleting a child always goes through this confirmation; only the
                                // Delete button calls delete_question, which reloads the screen on
                                // success.
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(NewSurveyActivityWithoutScreen.this);
                                builder.setTitle("Are you sure you want to delete?");
                                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        delete_question(String.valueOf(qqid));
                                        dialog.dismiss();
                                    }
                                });

                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        });
                        linearLayout_Grouping.addView(ll_child);
                    }
                }
            } else {
               // All other types use a plain question layout; both this and the group layout must
               // contain questionTextview, imageView9 and choice_options for the shared code
               // below.
               question_view = inflater.inflate(R.layout.question_text_with_edit_new, null);
            }
            TextView survey_text = question_view.findViewById(R.id.questionTextview);
            ImageView question_setting = question_view.findViewById(R.id.imageView9);
            String questionTypeId = jsonObjectQuestion.getString("question_type_id");

            String isCompulsory = jsonObjectQuestion.getString("isCompulsory");
            // Type "0" never shows the required marker, whatever its "isCompulsory" value.
            if (!questionTypeId.equals("0")) {
                if (isCompulsory.equals("1")) {
                    // Example: question 3, compulsory "1" and text "Age" gives "3.* Age";
                    // otherwise "3. Age".
                    survey_text.setText(tempQuestionNo + "." + "* " + jsonObjectQuestion.getString("question_text"));
                } else {
                    survey_text.setText(tempQuestionNo + ". " + jsonObjectQuestion.getString("question_text"));
                }
            } else {
                survey_text.setText(tempQuestionNo + ". " + jsonObjectQuestion.getString("question_text"));
            }
            LinearLayout linearLayout = question_view.findViewById(R.id.choice_options);
            // The settings sheet gets the question id and its renumbered display number.
            question_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionMenuBottomSheetFragment bottomSheetDialogFragment = QuestionMenuBottomSheetFragment.newInstance(question_id, tempQuestionNo);
                    bottomSheetDialogFragment.show(getSupportFragmentManager(), "add_photo_dialog_fragment");
                }
            });
            // Type "1" adds one edit-text view and reads no options from the JSON.
            if (questionTypeId.equals("1")) {
                View edittext = inflater.inflate(R.layout.layout_edittext_edit_view, null);
                linearLayout.addView(edittext);
            } else if (questionTypeId.equals("2")) {
                View rootgroup = inflater.inflate(R.layout.checkgroup_custom_layout_new, null);
                LinearLayout new_layout = rootgroup.findViewById(R.id.rootgroup_root);
                TextView mandatory = rootgroup.findViewById(R.id.mandatory);
                mandatory.setVisibility(View.GONE);
                JSONArray checkButtons = jsonObjectQuestion.getJSONArray("question");
                for (int j = 0; j < checkButtons.length(); j++) {
                    View checkbutton = inflater.inflate(R.layout.checkbutton_custom_lay_view_new, null);
                    JSONObject checkbutton_json = checkButtons.getJSONObject(j);
                    ImageView check = checkbutton.findViewById(R.id.image1);
                    // Each check image's view id becomes the choice's numeric id, so a choice's
                    // view can be found by that id.
                    check.setId(Integer.valueOf(checkbutton_json.getString("id")));
                    TextView text = checkbutton.findViewById(R.id.textview1);
                    text.setText(checkbutton_json.getString("choice"));
                    new_layout.addView(checkbutton);
                }
                linearLayout.addView(rootgroup);
            } else if (questionTypeId.equals("3")) {
                // Type "3" builds the same kind of rows as type "2", using the radio-button
                // layouts.
                View rootgroup = inflater.inflate(R.layout.radiogroup_custom_layout, null);
                LinearLayout new_layout = rootgroup.findViewById(R.id.rootgroup_root_linearlayout);
                TextView mandatory = rootgroup.findViewById(R.id.mandatory);
                mandatory.setVisibility(View.GONE);
                JSONArray checkButtons = jsonObjectQuestion.getJSONArray("question");
                for (int j = 0; j < checkButtons.length(); j++) {
                    JSONObject radioButtonsJSON = checkButtons.getJSONObject(j);
                    if (!radioButtonsJSON.getString("choice_image").equals("")) {
                        break;
                    }
                }

                // Each radio image's view id is set to the choice's id, as for the check rows.
                for (int j = 0; j < checkButtons.length(); j++) {
                    View radioButton = inflater.inflate(R.layout.radiobutton_custom_lay_view_new, null);
                    JSONObject radioButtonsJSON = checkButtons.getJSONObject(j);
                    ImageView check = radioButton.findViewById(R.id.image1);
                    check.setId(Integer.valueOf(radioButtonsJSON.getString("id")));
                    TextView text = radioButton.findViewById(R.id.textview1);
                    text.setText(radioButtonsJSON.getString("choice"));
                    new_layout.addView(radioButton);
                }
                linearLayout.addView(rootgroup);
            } else if (questionTypeId.equals("4")) {
                // Type "4" is a spinner whose first entry is "-Select-" tagged 0, so position 0 is
                // a placeholder and real choices start at position 1, each tagged with its choice
                // id.
                JSONArray choices = jsonObjectQuestion.getJSONArray("question");
                List<StringWithTag> spinnerArray = new ArrayList<StringWithTag>();
                long slelectedId = Long.parseLong("0");
                spinnerArray.add(new StringWithTag("-Select-", slelectedId));
                for (int k = 0; k < choices.length(); k++) {
                    JSONObject choice = choices.getJSONObject(k);
                    slelectedId = Long.parseLong(choice.getString("id"));
                    spinnerArray.add(new StringWithTag(choice.getString("choice"), slelectedId));
                }
                // A one-element array so the anonymous listener can change it. Spinner reports its
                // initial selection through onItemSelected, and this flag marks that first call.
                final boolean[] firstSelection = {true};

                View spinner_lay = inflater.inflate(R.layout.spinner_lay, null);
                MySpinner spinner_textview = spinner_lay.findViewById(R.id.spinner);
                ArrayAdapter<StringWithTag> spinnerArrayAdapter = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner_with_radio, spinnerArray);
                TextView manditorymsg = spinner_lay.findViewById(R.id.mandatory);
                // View id scheme: question id × 1000 for the required-text view, so question 42
                // gives 42000; the spinner itself gets the plain question id, 42.
                int finalQueno = Integer.valueOf(question_id) * 1000;
                manditorymsg.setId(finalQueno);
                spinnerArrayAdapter.setDropDownViewResource(R.layout.textview_lay_spinner_with_radio);
                spinner_textview.setAdapter(spinnerArrayAdapter);
                spinner_textview.setId(Integer.valueOf(question_id));
                linearLayout.addView(spinner_lay);
                spinner_textview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (firstSelection[0]) {
                            firstSelection[0] = false;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });
            } else if (questionTypeId.equals("5")) {
                // Type "5" is a rating whose "question" object holds "scale", "shape", "isNps" and
                // "labels"; one item is added to the row per scale step.
                JSONObject rating = jsonObjectQuestion.getJSONObject("question");
                View rating_custom_lay_view = inflater.inflate(R.layout.custom_rating_lay, null);
                LinearLayout ratingBarRoot = rating_custom_lay_view.findViewById(R.id.ratingBar_root);
                TextView mandatory = rating_custom_lay_view.findViewById(R.id.mandatory);
                if (mandatory != null) {
                    mandatory.setVisibility(View.GONE);
                }
                // The parsed scale is the item count; a scale of "0" adds no items at all, since
                // the loop below runs zero times.
                Integer max_items = Integer.parseInt(rating.getString("scale"));

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;

                // screen diagonal in inches
                double screenSize = Math.sqrt(Math.pow((double) width / dm.xdpi, 2) + Math.pow((double) height / dm.ydpi, 2));
                // Items per inch of screen diagonal. Example: 1080×1920 px at 400 dpi on both axes
                // is 2.7 by 4.8 inches, a diagonal of about 5.51, so a 10-item scale gives 0.551.
                float star_increase = (float) screenSize / max_items;
                String[] labels_array;
                if (rating.getString("labels") == null && rating.getString("labels") == "null") {
                    labels_array = null;
                } else {
                    // Labels are comma-separated and matched to items by index. "Bad,,Good" gives
                    // three labels with an empty middle one; Java's split drops trailing empties,
                    // so "Bad,Good," gives only two.
                    String labels = rating.getString("labels");
                    labels_array = labels.split(",");
                }

                for (int j = 0; j < max_items; j++) {
                    View star_image_layout_view = null;
                    ImageView star_image = null;
                    TextView star_text = null;
                    // NPS items are numbered circles: an 11-item scale shows 0..10 and a 5-item
                    // scale 1..5; any other size keeps the layout's own text.
                    if (rating.getString("isNps").equals("1")) {
                        star_image_layout_view = inflater.inflate(R.layout.rectangle_with_text, null);
                        TextView nps_circle = star_image_layout_view.findViewById(R.id.num_txt);
                        if (max_items == 11) {
                            nps_circle.setText(String.valueOf(j));
                        } else if (max_items == 5) {
                            nps_circle.setText(String.valueOf(j + 1));
                        }
                        star_text = star_image_layout_view.findViewById(R.id.star_text);
                        // Width 0 with weight 1 makes every item take an equal share of the row;
                        // the height is 48 dp converted with the density.
                        star_image_layout_view.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (48 * scale + 0.5f), 1f));
                        nps_circle.setBackgroundResource(R.drawable.circlepoint_textbox);
                        nps_circle.setTextColor(getResources().getColor(R.color.gray3));
                        nps_circle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
                    } else {
                        if (rating.getString("scale").equals("0")) {
                            star_image_layout_view = inflater.inflate(R.layout.star_image_layout_new, null);
                            star_image = star_image_layout_view.findViewById(R.id.star_image);
                            star_text = star_image_layout_view.findViewById(R.id.star_text);
                            TextView star_text_above_new = star_image_layout_view.findViewById(R.id.star_text_above);
                            star_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.star_text));
                        } else if (rating.getString("shape").equals("1") && max_items == 5) {
                            star_image_layout_view = inflater.inflate(R.layout.star_image_layout_new, null);
                            star_image = star_image_layout_view.findViewById(R.id.star_image);
                            star_image.setImageResource(R.drawable.smile6);
                            star_text = star_image_layout_view.findViewById(R.id.star_text);
                            TextView star_text_above_new = star_image_layout_view.findViewById(R.id.star_text_above);
                            star_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.star_text));
                            star_image_layout_view.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (56 * scale + 0.5f), 1f));
                            star_image.setLayoutParams(new LinearLayout.LayoutParams((int) (40 * scale + 0.5f), (int) (40 * scale + 0.5f)));
                        } else if (rating.getString("shape").equals("1") && max_items == 3) {
                            star_image_layout_view = inflater.inflate(R.layout.star_image_layout_new, null);
                            star_image = star_image_layout_view.findViewById(R.id.star_image);
                            star_image.setImageResource(R.drawable.smile6);
                            star_text = star_image_layout_view.findViewById(R.id.star_text);
                            TextView star_text_above_new = star_image_layout_view.findViewById(R.id.star_text_above);
                            star_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.star_text));
                            star_image_layout_view.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (56 * scale + 0.5f), 1f));
                            star_image.setLayoutParams(new LinearLayout.LayoutParams((int) (40 * scale + 0.5f), (int) (40 * scale + 0.5f)));
                        } else if (rating.getString("shape").equals("3") && max_items == 2) {
                            star_image_layout_view = inflater.inflate(R.layout.star_image_layout_new, null);
                            star_image = star_image_layout_view.findViewById(R.id.star_image);
                            if (j == 0) {
                                star_image.setImageResource(R.drawable.thumbs_up);
                            } else if (j == 1) {
                                star_image.setImageResource(R.drawable.thumbs_down);
                            }
                            star_text = star_image_layout_view.findViewById(R.id.star_text);
                            TextView star_text_above_new = star_image_layout_view.findViewById(R.id.star_text_above);
                            star_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.star_text));
                            star_image_layout_view.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (56 * scale + 0.5f), 1f));
                            star_image.setLayoutParams(new LinearLayout.LayoutParams((int) (40 * scale + 0.5f), (int) (40 * scale + 0.5f)));
                        } else {
                            star_image_layout_view = inflater.inflate(R.layout.star_image_layout_new, null);
                            star_image = star_image_layout_view.findViewById(R.id.star_image);
                            star_text = star_image_layout_view.findViewById(R.id.star_text);
                            TextView star_text_above_new = star_image_layout_view.findViewById(R.id.star_text_above);
                            star_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.star_text));
                            // Landscape forms and scales of 5 or fewer items get the fixed 56 dp
                            // cell and 40 dp image; only longer portrait scales are sized by
                            // star_increase.
                            if (formDetails.getString("is_landscape").equals("1") || max_items <= 5) {
                                star_image_layout_view.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (56 * scale + 0.5f), 1f));
                                star_image.setLayoutParams(new LinearLayout.LayoutParams((int) (40 * scale + 0.5f), (int) (40 * scale + 0.5f)));
                            } else {
                                // Example at density 2.625 with star_increase 0.551: the cell
                                // height is (int)(210 × 0.551) = 115 px and the image side is
                                // (int)(105 × 0.551) = 57 px.
                                star_image_layout_view.setLayoutParams(new LinearLayout.LayoutParams(0, (int) ((int) (80 * scale + 0.5f) * star_increase), 1f));
                                star_image.setLayoutParams(new LinearLayout.LayoutParams((int) ((int) (40 * scale + 0.5f) * star_increase), (int) ((int) (40 * scale + 0.5f) * star_increase)));
                            }

                        }
                    }

                    // A label is applied only when its index exists in the array and its text
                    // isn't "null"; items without one keep the layout's default visibility.
                    if (labels_array != null && labels_array.length > 0 && j < labels_array.length) {
                        if (labels_array[j] != null) {
                            if (!labels_array[j].equals("null")) {
                                star_text.setText(labels_array[j]);
                                star_text.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                    // For NPS scales the bottom row shows the first label on the left and the
                    // label at index max_items − 1 on the right; with 11 items the right text
                    // needs an array of at least 11 labels.
                    if (rating.getString("isNps").equals("1")) {
                        RelativeLayout nps_bottom_text = rating_custom_lay_view.findViewById(R.id.nps_bottom_text);
                        TextView nps_bottom_text_left = nps_bottom_text.findViewById(R.id.nps_bottom_text_left);
                        TextView nps_bottom_text_right = nps_bottom_text.findViewById(R.id.nps_bottom_text_right);
                        nps_bottom_text.setVisibility(View.VISIBLE);
                        if (j == 0) {
                            if (labels_array != null && labels_array.length > 0 && j < labels_array.length) {
                                if (labels_array[j] != null) {
                                    if (!labels_array[j].equals("null")) {
                                        nps_bottom_text_left.setText(labels_array[j]);
                                    }
                                }
                            }
                        } else if (j == (max_items - 1)) {
                            if (labels_array != null && labels_array.length > 0 && j < labels_array.length) {
                                if (labels_array[j] != null) {
                                    if (!labels_array[j].equals("null")) {
                                        nps_bottom_text_right.setText(labels_array[j]);
                                    }
                                }
                            }
                        }
                    }
                    ratingBarRoot.addView(star_image_layout_view);
                }
                linearLayout.addView(rating_custom_lay_view);
            } else if (questionTypeId.equals("6")) {
                // Type "6" is a ranking list built from (choice id, choice text) pairs in server
                // order.
                JSONArray choices = jsonObjectQuestion.getJSONArray("question");
                View list_box = inflater.inflate(R.layout.board_ranking_layout_edit, null);
                ArrayList<Pair<Long, String>> pairsArrayList = new ArrayList<>();
                for (int l = 0; l < choices.length(); l++) {
                    JSONObject board_ranking_json_choice = choices.getJSONObject(l);
                    pairsArrayList.add(new Pair<>(Long.parseLong(board_ranking_json_choice.getString("id")), board_ranking_json_choice.getString("choice")));
                }
                // The second argument is this activity as the OnStartDragListener, so a drag
                // started in any row reaches onStartDrag below.
                RecyclerListAdapter listAdapter = new RecyclerListAdapter(this, this, pairsArrayList, false);
                RecyclerView dataList = list_box.findViewById(R.id.recyclerView);
                dataList.setHasFixedSize(true);
                dataList.setAdapter(listAdapter);
                dataList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                // Nested scrolling is turned off for the list, since it sits inside the screen's
                // scrolling container of questions.
                dataList.setNestedScrollingEnabled(false);
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(listAdapter);
                // The field is replaced for each ranking question; each list keeps its own helper
                // as its tag, for onStartDrag.
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(dataList);
                dataList.setTag(mItemTouchHelper);
                linearLayout.addView(list_box);
            } else if (questionTypeId.equals("7")) {
                // Type "7" adds a date layout when "use_date" is "1" and a time layout when
                // "use_time" is "1"; either, both or neither can appear.
                JSONObject datetimedata = jsonObjectQuestion.getJSONObject("question");
                Calendar calendar = Calendar.getInstance();
                JSONObject jsonObject = new JSONObject();
                String use_date = datetimedata.getString("use_date");
                String use_time = datetimedata.getString("use_time");
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                if (use_date.equals("1")) {
                    View date_layout_new = inflater.inflate(R.layout.date_layout_new, null);
                    DatePicker mDatePicker = new DatePicker(this);
                    String mindate = datetimedata.getString("min_date");
                    // The bound is applied only when "min_date" is not JSON null; text that
                    // doesn't parse as yyyy-MM-dd leaves dateMin null and no minimum is set. The
                    // parsed value is local midnight of that day.
                    if (!datetimedata.isNull("min_date")) {
                        Date dateMin = null;
                        SimpleDateFormat sdfMin = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            dateMin = sdfMin.parse(mindate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (dateMin != null) {
                            mDatePicker.setMinDate(dateMin.getTime());
                        }
                    }
                    TextView manditorymsg = date_layout_new.findViewById(R.id.mandatorydate);
                    manditorymsg.setVisibility(View.GONE);
                    String maxdate = datetimedata.getString("max_date");
                    // Same rule as the minimum: JSON null or unparseable text sets no maximum.
                    if (!datetimedata.isNull("max_date")) {
                        Date dateMax = null;
                        SimpleDateFormat sdfMax = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            dateMax = sdfMax.parse(maxdate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (dateMax != null) {
                            mDatePicker.setMaxDate(dateMax.getTime());
                        }
                    }
                    TextView DisplayDate = date_layout_new.findViewById(R.id.timeEditText);
                    ImageView image_date = date_layout_new.findViewById(R.id.image_time);
                    // The date field's view id is the plain question id.
                    DisplayDate.setId(Integer.valueOf(question_id));
                    linearLayout.addView(date_layout_new);
                }
                if (use_time.equals("1")) {
                    View time_layout_new = inflater.inflate(R.layout.time_layout_new, null);
                    TextView timemandatory = time_layout_new.findViewById(R.id.mandatorytime);
                    // Time required-text id is question id × 1000 + 2, so question 42 gives 42002.
                    int timemanid = (Integer.valueOf(question_id) * 1000) + 2;
                    timemandatory.setId(timemanid);
                    timemandatory.setVisibility(View.GONE);
                    TextView DisplayTime = time_layout_new.findViewById(R.id.timeEditText);
                    ImageView image_time = time_layout_new.findViewById(R.id.image_time);
                    DisplayTime.setId(Integer.valueOf(question_id));
                    linearLayout.addView(time_layout_new);
                }
            } else if (questionTypeId.equals("8")) {
                // Type "8" upload view ids follow the same scheme: required text at question id ×
                // 1000 and image at × 100, so question 42 gives 42000 and 4200.
                LinearLayout fileupload = (LinearLayout) inflater.inflate(R.layout.fileupload_layout_view, null);
                int mandatoryid = Integer.valueOf(question_id) * 1000;
                TextView mandatory = fileupload.findViewById(R.id.mandatory);
                mandatory.setId(mandatoryid);
                int perqxviewid = Integer.valueOf(question_id) * 100;
                ImageView placeImage = fileupload.findViewById(R.id.image_view_container);
                placeImage.setId(perqxviewid);
                RelativeLayout clickable_image_layout = fileupload.findViewById(R.id.clickable_image_layout);
                linearLayout.addView(fileupload);
                clickable_image_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else if (questionTypeId.equals("11")) {
                // Type "11" is a contact block. Each field (name, phone, email, birth date,
                // anniversary) is shown only when its value is not the literal "null", and is
                // hidden otherwise; shown fields are recorded in contactFormData as "1".
                View newContact = inflater.inflate(R.layout.layout_contact_view, null);
                JSONObject contact_details = jsonObjectQuestion.getJSONObject("question");
                View name_text = newContact.findViewById(R.id.nameText_layout);
                Map<String, String> contactFormData = new HashMap<>();
                if (!(contact_details.getString("name") == null || contact_details.getString("name").equals("null"))) {
                    contactFormData.put("name", "1");
                    TextView enteredName = newContact.findViewById(R.id.name_text);
                    enteredName.setText(contact_details.getString("name"));
                    EditText name_edittext = name_text.findViewById(R.id.name_editText);
                    name_edittext.setHint(contact_details.getString("name"));
                } else {
                    name_text.setVisibility(View.GONE);
                }
                View phone_text = newContact.findViewById(R.id.phoneText_layout);
                if (!(contact_details.getString("phone") == null || contact_details.getString("phone").equals("null"))) {
                    contactFormData.put("phone", "1");
                    TextView enteredPhone = newContact.findViewById(R.id.phone_text);
                    enteredPhone.setText(contact_details.getString("phone"));
                } else {
                    phone_text.setVisibility(View.GONE);
                }
                View email_text = newContact.findViewById(R.id.emailText_layout);
                if (!(contact_details.getString("email") == null || contact_details.getString("email").equals("null"))) {
                    contactFormData.put("email", "1");
                    TextView enteredemail = newContact.findViewById(R.id.email_text);
                    enteredemail.setText(contact_details.getString("email"));
                    EditText edit_email = email_text.findViewById(R.id.email_editText);
                    // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen
                    // editor, which matters most in landscape.
                    edit_email.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    edit_email.setHint(contact_details.getString("email"));
                } else {
                    email_text.setVisibility(View.GONE);
                }
                View dobText_layout = newContact.findViewById(R.id.dobText_layout);
                if (!(contact_details.getString("date_of_birth") == null || contact_details.getString("date_of_birth").equals("null"))) {
                    contactFormData.put("date_of_birth", "1");
                    TextView enteredDOB = newContact.findViewById(R.id.dob_text);
                    enteredDOB.setText(contact_details.getString("date_of_birth"));
                    Calendar calendar1 = Calendar.getInstance();
                    JSONObject jsonObject1 = new JSONObject();
                    EditText dob_editText = dobText_layout.findViewById(R.id.dob_EditText);
                    ImageView date_dob_image = dobText_layout.findViewById(R.id.image_date);
                    // The birth-date field's view id is the plain question id, and the anniversary
                    // field below gets the same id.
                    dob_editText.setId(Integer.valueOf(question_id));
                    dob_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
                    dob_editText.setHint(contact_details.getString("date_of_birth"));
                } else {
                    dobText_layout.setVisibility(View.GONE);
                }
                View anniversaryText_layout = newContact.findViewById(R.id.anniversaryText_layout);
                if (!(contact_details.getString("date_of_anniversary") == null || contact_details.getString("date_of_anniversary").equals("null"))) {
                    contactFormData.put("date_of_anniversary", "1");
                    TextView enteredAnniversary = newContact.findViewById(R.id.anniversary_text);
                    enteredAnniversary.setText(contact_details.getString("date_of_anniversary"));
                    Calendar calendar1 = Calendar.getInstance();
                    JSONObject jsonObject1 = new JSONObject();
                    EditText anniversary_editText = anniversaryText_layout.findViewById(R.id.anniversary_EditText);
                    ImageView date_anni_image = anniversaryText_layout.findViewById(R.id.image_date1);
                    anniversary_editText.setHint(contact_details.getString("date_of_anniversary"));
                    anniversary_editText.setId(Integer.valueOf(question_id));
                } else {
                    anniversaryText_layout.setVisibility(View.GONE);
                }
                linearLayout.addView(newContact);
            }
            screen_question_parent_layout.addView(question_view);
        }
        // Drawn last, after every question, and only when the form data has a "thankyou_page"
        // object.
        if (jsonData.has("thankyou_page")) {
            JSONObject thankyou_page = jsonData.getJSONObject("thankyou_page");
            question_view = inflater.inflate(R.layout.question_answer_loop_thankyou_page_view, null);
            ImageView thankyou_page_image = question_view.findViewById(R.id.thankyou_page_image);
            Picasso.get()
                    .load(Constant.baseUrlWithoutWebservice + "uploads/surveyform/" + thankyou_page.getString("image"))
                    .into(thankyou_page_image);
            TextView thankyou_text = question_view.findViewById(R.id.thankyou_text);
            thankyou_text.setText(thankyou_page.getString("heading_text"));
            ImageView edit = question_view.findViewById(R.id.edit_thankyou);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewSurveyActivityWithoutScreen.this, NewQuestionActivity.class);
                    // Opens NewQuestionActivity with the "edit_thankyou" flag, mirroring the
                    // welcome page's edit action.
                    intent.putExtra("edit_thankyou", true);
                    startActivity(intent);
                }
            });
            screen_question_parent_layout.addView(question_view);
        }
    }

    /**
     * Shows a confirmation dialog titled with the first characters of the question's text; OK
     * calls CopyQuestion with the same id. qid must be the id of a top-level question; the loop
     * stops at the first match, and if none matches, the last entry scanned is used.
     */
    public void createAlert(final String qid) throws JSONException {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(NewSurveyActivityWithoutScreen.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.screen_copy_dialog_spinner, null);
        JSONObject jsonObject = null;
        for (int i = 0; i < questionnaireArrayWithChild.length(); i++) {
            jsonObject = questionnaireArrayWithChild.getJSONObject(i);
            if (jsonObject.getString("id").equals(qid)) {
                break;
            }
        }
        String question_text = jsonObject.getString("question_text");

        // The title keeps at most 7 characters: "How was your visit" becomes "How was", while
        // "Rate" is kept whole.
        dialogBuilder.setTitle(question_text.substring(0, 7 >= question_text.length() ? question_text.length() : 7));
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    CopyQuestion(qid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setView(dialogView);
        androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds an add-question payload from the cached JSON of an existing top-level question, posts
     * it to Constant.addQuestion and restarts this screen on success. The lookup matches qid by
     * string against each entry's "id", so qid must be one of those ids.
     */
    public void CopyQuestion(String qid) throws JSONException {
        RequestQueue newQueue = Volley.newRequestQueue(this);
        JSONObject formdata = new JSONObject();
        JSONObject eachquestion = null;
        for (int i = 0; i < questionnaireArrayWithChild.length(); i++) {
            eachquestion = questionnaireArrayWithChild.getJSONObject(i);
            if (eachquestion.getString("id").equals(qid)) {
                break;
            }
        }
        Integer qtypepageid = Integer.valueOf(eachquestion.getString("question_type_id"));
        String url = Constant.addQuestion;
        try {
            formdata.put("survey_form_id", Integer.valueOf(StoredSharedpreferences.getInstance(NewSurveyActivityWithoutScreen.this).getString("survey_form_id_new")));
            // The copy is numbered with the current count of top-level questions, the same number
            // add_new_question would send; with 4 questions it is sent 4.
            formdata.put("question_no", listOfQuestionText.size());
            // Copies always target screen 1.
            formdata.put("screen_no", 1);
            formdata.put("qtype", eachquestion.getString("question_type_id"));
            formdata.put("text", eachquestion.getString("question_text"));
            formdata.put("isrequired", eachquestion.getString("isCompulsory"));
            // Both parent ids are copied, so a copy of a grouped question asks to be placed under
            // the same group.
            formdata.put("gparent_qqid", eachquestion.getString("grouping_parent_qqid"));
            formdata.put("cparent_qqid", eachquestion.getString("clubbing_parent_qqid"));
            // Type 1 settings are renamed from the stored "response_*" keys to the shorter names
            // the add-question request uses.
            if (qtypepageid == 1) {
                JSONObject editTextdata = eachquestion.getJSONObject("question");
                formdata.put("characters_limit", editTextdata.getString("response_characters_limit"));
                formdata.put("is_textbox", editTextdata.getString("isTextbox"));
                formdata.put("small_letters_allowed", editTextdata.getString("response_small_letters_allowed"));
                formdata.put("capital_letters_allowed", editTextdata.getString("response_capital_letters_allowed"));
                formdata.put("special_charaters_allowed", editTextdata.getString("response_special_charaters_allowed"));
                formdata.put("numbers_allowed", editTextdata.getString("response_numbers_allowed"));
            } else if (qtypepageid == 2) {
                // Types 2, 3, 4 and 6 each send only the choice texts as {"text": …} objects; the
                // original choice ids are not included.
                JSONArray choicesdata = eachquestion.getJSONArray("question");
                JSONArray mychoices = new JSONArray();
                for (int j = 0; j < choicesdata.length(); j++) {
                    JSONObject choicejson = choicesdata.getJSONObject(j);
                    JSONObject newchoice = new JSONObject();
                    newchoice.put("text", choicejson.getString("choice"));
                    mychoices.put(newchoice);
                }
                formdata.put("choices", mychoices);
            } else if (qtypepageid == 3) {
                JSONArray choicesdata = eachquestion.getJSONArray("question");
                JSONArray mychoices = new JSONArray();
                for (int j = 0; j < choicesdata.length(); j++) {
                    JSONObject choicejson = choicesdata.getJSONObject(j);
                    JSONObject newchoice = new JSONObject();
                    newchoice.put("text", choicejson.getString("choice"));
                    mychoices.put(newchoice);
                }
                formdata.put("choices", mychoices);
            } else if (qtypepageid == 4) {
                JSONArray choicesdata = eachquestion.getJSONArray("question");
                JSONArray mychoices = new JSONArray();
                for (int j = 0; j < choicesdata.length(); j++) {
                    JSONObject choicejson = choicesdata.getJSONObject(j);
                    JSONObject newchoice = new JSONObject();
                    newchoice.put("text", choicejson.getString("choice"));
                    mychoices.put(newchoice);
                }
                formdata.put("choices", mychoices);
            } else if (qtypepageid == 5) {
                // Type 5 sends the scale, shape, NPS flag and labels, and repeats the scale and
                // labels under "scale2" and "labels2".
                JSONObject nps_rating = eachquestion.getJSONObject("question");
                String[] labels_array;
                if (nps_rating.getString("labels") == null && nps_rating.getString("labels") == "null") {
                    labels_array = null;
                } else {
                    String labels = nps_rating.getString("labels");
                    // Split on commas as in the rating preview: "Bad,Ok,Good" becomes the JSON
                    // array ["Bad","Ok","Good"].
                    labels_array = labels.split(",");
                }
                JSONArray labelsjs = new JSONArray();
                for (int i = 0; i < labels_array.length; i++) {
                    labelsjs.put(labels_array[i]);
                }
                formdata.put("is_nps", nps_rating.getString("isNps"));
                formdata.put("scale", nps_rating.getString("scale"));
                formdata.put("shape", nps_rating.getString("shape"));
                formdata.put("labels", labelsjs);
                formdata.put("scale2", nps_rating.getString("scale"));
                formdata.put("labels2", labelsjs);
            } else if (qtypepageid == 6) {
                JSONArray board_ranking = eachquestion.getJSONArray("question");
                JSONArray mychoices = new JSONArray();
                for (int j = 0; j < board_ranking.length(); j++) {
                    JSONObject choicejson = board_ranking.getJSONObject(j);
                    JSONObject newchoice = new JSONObject();
                    newchoice.put("text", choicejson.getString("choice"));
                    mychoices.put(newchoice);
                }
                formdata.put("choices", mychoices);
            } else if (qtypepageid == 7) {
                // Type 7 copies its six date and time settings as strings.
                JSONObject view_date_time = eachquestion.getJSONObject("question");
                formdata.put("useDate", view_date_time.getString("use_date"));
                formdata.put("useTime", view_date_time.getString("use_time"));
                formdata.put("minDate", view_date_time.getString("min_date"));
                formdata.put("maxDate", view_date_time.getString("max_date"));
                formdata.put("minTime", view_date_time.getString("min_time"));
                formdata.put("maxTime", view_date_time.getString("max_time"));
            } else if (qtypepageid == 8) {
                JSONObject fileupload = eachquestion.getJSONObject("question");
                String[] labels_array;
                if (fileupload.getString("response_extensions_allowed") == null && fileupload.getString("response_extensions_allowed") == "null") {
                    labels_array = null;
                } else {
                    String labels = fileupload.getString("response_extensions_allowed");
                    // Extensions are comma-separated, so "jpg,png" becomes ["jpg","png"].
                    labels_array = labels.split(",");
                }
                JSONArray extensions = new JSONArray();
                for (int i = 0; i < labels_array.length; i++) {
                    extensions.put(labels_array[i]);
                }
                formdata.put("extensions", extensions);
                formdata.put("minCount", fileupload.getString("response_min_count"));
                formdata.put("maxCount", fileupload.getString("response_max_count"));
                formdata.put("subtype", fileupload.getString("sub_type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = formdata.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    boolean status = responseJSON.getBoolean("status");
                    // On success a new instance of this activity is started and this one finished,
                    // so the load chain reruns and shows the copy.
                    if (status) {
                        Intent intent = new Intent(NewSurveyActivityWithoutScreen.this, NewSurveyActivityWithoutScreen.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(NewSurveyActivityWithoutScreen.this, error.getMessage(), Toast.LENGTH_SHORT).show();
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
                HashMap<String, String> params = new HashMap<>();

                String credentials = Constant.api_credentials;
                String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", auth);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        // Same API 16 to 19 TLS stack choice and fallback as the other requests.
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
            newQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
        } else {
            newQueue = Volley.newRequestQueue(this);
        }
        newQueue.add(stringRequest);
    }

    /**
     * Deletes one question by id with its own progress dialog, separate from progressDialogGlobal.
     * A true status reopens this screen so it reloads without the question; a false status shows a
     * toast; a network error only logs and closes the dialog.
     */
    public void delete_question(String qid) {
        final AlertDialog p = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Deleting question...")
                .setCancelable(false)
                .build();
        p.show();
        RequestQueue queue = Volley.newRequestQueue(this);
        try {
            if (queue == null) {
                queue = Volley.newRequestQueue(this);
            }
            final JSONObject delete_data = new JSONObject();
            // The body carries the question id as "qqid" together with the stored user id.
            delete_data.put("qqid", qid);
            delete_data.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
            final String requestBody = delete_data.toString();
            // delete_data is given to the request and also sent again, as the same string, by the
            // getBody override below.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.deleteQuestion, delete_data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isFinishing()) {
                        if (p != null) {
                            p.dismiss();
                        }
                    }
                    try {
                        boolean status = response.getBoolean("status");
                        if (status) {
                            Intent intent = new Intent(NewSurveyActivityWithoutScreen.this, NewSurveyActivityWithoutScreen.class);
                            // CLEAR_TOP with this same activity class, followed by finish(),
                            // leaves one freshly loaded copy of the screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(NewSurveyActivityWithoutScreen.this, "Something went wrong.Please try after sometime", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                    if (!isFinishing()) {
                        if (p != null) {
                            p.dismiss();
                        }
                    }

                }
            }) {

                @Override
                public String getBodyContentType() {
                    // Declares the body as UTF-8 JSON to match the bytes getBody returns.
                    return "application/json; charset=utf-8";
                }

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
                    HashMap<String, String> params = new HashMap<String, String>();

                    String credentials = Constant.api_credentials;
                    String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    params.put("Authorization", auth);

                    return params;
                }
            };
            // A 12500 ms timeout with one retry and multiplier 1.0, so the retry waits 25000 ms.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    12500,
                    1,
                    1.0f));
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
                queue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            } else {
                queue = Volley.newRequestQueue(this);
            }
            queue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the survey menu sheet with the form id parsed as an int and the two parallel question
     * lists in display order.
     */
    public void survey_setting(View view) {
        SurveyMenuBottomSheetFragment bottomSheetDialogFragment = SurveyMenuBottomSheetFragment.newInstance(Integer.valueOf(StoredSharedpreferences.getInstance(this).getString("survey_form_id_new")), listOfQuestions, listOfQuestionText);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), "add_photo_dialog_fragment");
    }

    public void rearrange_all_question(View view) {
        Intent rearrangeIntent = new Intent(this, RearrangeQuestion.class);
        // Exactly one question only shows a toast; any other count, including zero, opens
        // RearrangeQuestion with both lists.
        if (listOfQuestions.size() == 1) {
            Toast.makeText(this, "This page has only one question.", Toast.LENGTH_SHORT).show();
        } else {
            rearrangeIntent.putIntegerArrayListExtra("listofquestions", listOfQuestions);
            rearrangeIntent.putStringArrayListExtra("listofquestionstext", listOfQuestionText);
            startActivity(rearrangeIntent);
        }
    }

    /**
     * The View parameter gives this method the signature a layout's android:onClick attribute
     * needs; the new question's number is the current count of top-level questions.
     */
    public void add_new_question(View view) {
        create_new_question(listOfQuestionText.size());
    }

    /**
     * Receives drag starts from the ranking lists' adapters, which got this activity as their
     * listener in renderAllQuestions.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The helper is the one of the list the dragged row is in.
        ((ItemTouchHelper) ((View) viewHolder.itemView.getParent()).getTag()).startDrag(viewHolder);
    }

    /**
     * Passes the stored "user_id" value under the extra key "survey_id".
     */
    public void change_logo(View view) {
        Intent changeLogo = new Intent(this, SurveySettingLogoActivity.class);
        changeLogo.putExtra("survey_id", StoredSharedpreferences.getInstance(this).getString("user_id"));
        startActivity(changeLogo);
    }

    /**
     * Same extra as change_logo: the stored "user_id" value under "survey_id".
     */
    public void change_name_and_description(View view) {
        Intent changeNameAndDescription = new Intent(this, SurveySettingNameActivity.class);
        changeNameAndDescription.putExtra("survey_id", StoredSharedpreferences.getInstance(this).getString("user_id"));
        startActivity(changeNameAndDescription);
    }

    /**
     * Sends the form id and name from preferences and unique_key from the loaded form; before the
     * form has loaded, unique_key is still null.
     */
    public void share(View view) {
        Intent shareForm = new Intent(this, ShareFormActivity.class);
        shareForm.putExtra("survey_form_id", StoredSharedpreferences.getInstance(this).getString("survey_form_id_new"));
        shareForm.putExtra("survey_form_name", StoredSharedpreferences.getInstance(this).getString("survey_form_name"));
        shareForm.putExtra("survey_form_unique_key", unique_key);
        startActivity(shareForm);
    }
}
