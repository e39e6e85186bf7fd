/*
 * Shows a summary report for one survey form and routes the user to detailed report screens.
 * onCreate reads the form id, name and unique key from the launching intent and calls
 * GetResponseData, which posts them with the stored user id to Constant.graphReport through
 * Volley. On success, parse_data picks the matching form from the returned list, fills the status,
 * dates, name and response count, and caches the form, questions and responses in
 * StoredSharedpreferences. The count shown in response_collected then gates each navigation
 * handler, and the question map in qquestion decides whether the words, attachment and graph
 * screens open. The menu's clear action posts the form id to Constant.clear_all_responses and, on
 * success, relaunches this screen so the summary reloads.
 */
package com.valdatra.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;
import com.valdatra.utilities.Utility;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one survey form's report summary; its fields hold the views found in onCreate and
 * the JSON state that parse_data fills and the click handlers read later.
 */
public class ReportStatusActivity extends AppCompatActivity {
    TextView surveyname, response_collected, surveystatus, created_on, updated_on;
    LinearLayout graph_report, cross_tab, response_list, response_table;
    /**
     * Both start as empty JSON values in onCreate; parse_data replaces surveyforms with the
     * server's list and surveyform with the entry whose id matches survey_form_id.
     */
    JSONArray surveyforms;
    /**
     * qquestion stays null until parse_data meets a non-empty qquestions object; graph_report
     * tests for that null, the other question-type checks do not.
     */
    JSONObject surveyform, qquestion;
    /**
     * Copied from the launching intent's extras and passed on unchanged to the screens opened from
     * here and to the relaunch after clearing.
     */
    String survey_form_id, survey_form_name, survey_form_unique_key;
    /**
     * Holds the plan-check dialog built in GetResponseData so that its cancel button can dismiss
     * it.
     */
    Dialog dialog;

    HashMap<String, JSONObject> questionList;
    ArrayList<String> questionListids;
    HashMap<String, String> questionTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_status);

        setTitle("Report");

        // Default id, replaced two steps below by the intent extra; getStringExtra returns null
        // when the extra is absent, so this default does not survive in that case.
        survey_form_id = "0";
        surveyname = (TextView) findViewById(R.id.surveyname);
        response_collected = (TextView) findViewById(R.id.response_collected);
        surveystatus = (TextView) findViewById(R.id.surveystatus);
        created_on = (TextView) findViewById(R.id.created_on);
        updated_on = (TextView) findViewById(R.id.updated_on);
        graph_report = (LinearLayout) findViewById(R.id.graph_report);
        cross_tab = (LinearLayout) findViewById(R.id.cross_tab);
        response_list = (LinearLayout) findViewById(R.id.response_list);
        response_table = (LinearLayout) findViewById(R.id.response_table);
        surveyforms = new JSONArray();
        surveyform = new JSONObject();


        Intent intentData = this.getIntent();
        survey_form_id = intentData.getStringExtra("survey_form_id");
        survey_form_name = intentData.getStringExtra("survey_form_name");
        survey_form_unique_key = intentData.getStringExtra("survey_form_unique_key");

        // Starts the asynchronous load; Volley delivers the answer on the main thread after
        // onCreate returns, so the views and listeners set below are ready by then.
        GetResponseData();



        // The toolbar becomes the action bar, with its navigation icon closing the screen, only
        // from Lollipop on; older versions get no toolbar listener.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // Each tile forwards to the matching public handler, and each handler checks the response
        // count before doing anything else.
        graph_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                graph_report(view);
            }
        });

        cross_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cross_tab(view);
            }
        });


        response_table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                response_table(view);
            }
        });


        response_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                response_list(view);
            }
        });



    }


    /**
     * Inflates the menu that holds the clear-all-responses action handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.clear_all_response, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.clear_all_responses:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Are you sure you want to delete all the responses?");

                // Index 0 of this array is the confirmation, so the listener treats which == 0 as
                // Yes; tapping Cancel only closes the list dialog.
                String[] options = {"Yes", "Cancel"};
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            ClearAllData();
                        }
                    }
                });

                builder.create().show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Posts the form id under the key surveyform_id to Constant.clear_all_responses with Basic
     * authorization, showing a non-cancelable spinner until a listener answers. A true status
     * relaunches this screen so the summary reloads with no responses; a false status shows the
     * server's msg text.
     */
    public void ClearAllData() {
        final android.app.AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(ReportStatusActivity.this)
                .setMessage("Clearing all data... please wait...")
                .setCancelable(false)
                .build();
        progressDialog.show();
        try {
            // Above API 19 the default Volley queue is made here; for API 16 to 19 the branch
            // below builds its own queue instead.
            RequestQueue requestQueue = Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(ReportStatusActivity.this) : null;
            JSONObject postParamas = new JSONObject();
            postParamas.put("surveyform_id", survey_form_id);
            // The JSON text is kept so that getBody can send exactly these characters as UTF-8
            // bytes.
            final String requestBody = postParamas.toString();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.clear_all_responses, postParamas, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The spinner is dismissed only while the activity is not finishing, so a
                    // response that arrives after the user left does not touch a dialog of a
                    // closing window.
                    if (!ReportStatusActivity.this.isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    try {

                        // getBoolean throws JSONException when status is missing or not
                        // boolean-like; the catch below only logs it, with the spinner already
                        // gone.
                        Boolean status = response.getBoolean("status");

                        if (status) {
                            // CLEAR_TOP with the same three extras reopens this report for the
                            // same form, and finish closes the current instance so only the
                            // reloaded one remains.
                            Intent intent = new Intent(ReportStatusActivity.this, ReportStatusActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("survey_form_id", survey_form_id);
                            intent.putExtra("survey_form_name", survey_form_name);
                            intent.putExtra("survey_form_unique_key", survey_form_unique_key);
                            startActivity(intent);
                            finish();
                            // The toast still appears after finish because a toast is not drawn in
                            // this activity's window.
                            Toast.makeText(ReportStatusActivity.this, "Deleted successfully", Toast.LENGTH_LONG).show();
                        } else {
                            // getString throws when msg is absent; that JSONException is caught
                            // and logged below.
                            Toast.makeText(ReportStatusActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures, timeouts and the ParseError made in parseNetworkResponse
                    // all arrive here; they are only logged, with no message to the user.
                    Log.e("VOLLEY", error.toString());
                    if (!isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }) {
                @Override
                public byte[] getBody() {
                    try {

                        // Sends the saved JSON text encoded as UTF-8, matching the charset named
                        // in getBodyContentType.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        // Decodes the raw body with the charset from the response headers, or
                        // Volley's default when none is named, then parses it as one JSON object;
                        // a body that is not a JSON object becomes a ParseError for the error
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
                    // Basic scheme: the credential string from Constant is Base64-encoded with
                    // NO_WRAP so that the header value holds no line break.
                    params.put("Authorization", "Basic " + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Each attempt may take up to 20000 ms, that is 20 seconds, before Volley
                    // reports a timeout.
                    return 20000;
                }

                @Override
                public int getCurrentRetryCount() {
                    // This count does not cause retries; whether to retry is decided only by retry
                    // below, which rethrows.
                    return 50000;
                }

                // Throws at once: no retry, the error goes to the error listener.
                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            RequestQueue queue;
            // Chooses the queue by API level: 16 to 19 get a queue built on a HurlStack with
            // TLSSocketFactory, higher levels use the queue created above.
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19) {

                // API 16-19 need an explicit TLS v1.2 socket factory
                HurlStack myStack;
                try {
                    myStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    // When the TLS factory cannot be built, a plain HurlStack is used so the
                    // request still goes out with the platform's default socket settings.
                    myStack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    myStack = new HurlStack();
                }

                // The cast selects the newRequestQueue overload that takes an HttpStack.
                queue = Volley.newRequestQueue(this, (HttpStack) myStack);

            } else {

                queue = requestQueue;
            }


            queue.add(jsonObjectRequest);
            // Called after add, so the queue handed to Utility.stopWhenFinished already holds this
            // request.
            Utility.stopWhenFinished(queue);
        } catch (Exception e) {
        }


    }


    /**
     * Loads the report: posts the stored user id and survey_form_id to Constant.graphReport, with
     * the same headers, body encoding, timeout and queue choice as ClearAllData. A true status
     * passes data to parse_data, errorCode 100 opens the plan-check dialog, and any other failure
     * shows the server's msg.
     */
    public void GetResponseData() {
        final android.app.AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(ReportStatusActivity.this)
                .setMessage("Loading...")
                .setCancelable(false)
                .build();
        progressDialog.show();
        try {
            RequestQueue requestQueue = Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(ReportStatusActivity.this) : null;
            JSONObject postParamas = new JSONObject();
            // The user id is read from StoredSharedpreferences under the key user_id, while the
            // form id comes from the intent.
            postParamas.put("userid", StoredSharedpreferences.getInstance(ReportStatusActivity.this).getString("user_id"));
            postParamas.put("survey_form_id", survey_form_id);
            final String requestBody = postParamas.toString();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.graphReport, postParamas, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!ReportStatusActivity.this.isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    try {

                        Boolean status = response.getBoolean("status");

                        if (status) {
                            // A JSONException thrown anywhere inside parse_data is caught below,
                            // so a partial parse leaves the views filled only up to the failing
                            // step.
                            parse_data(response.getJSONObject("data"));
                        } else {

                            // errorCode is compared as a string; a missing errorCode throws
                            // JSONException, which skips both the dialog and the toast.
                            if (response.getString("errorCode").equals("100")) {
                                // The dialog is kept in the field so the cancel listener can reach
                                // it; it is not cancelable, so only its two buttons close it.
                                dialog = new Dialog(ReportStatusActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.alert_check_plan);
                                TextView confirm = dialog.findViewById(R.id.ok);
                                final TextView cancel = dialog.findViewById(R.id.cancel);

                                dialog.setCancelable(false);
                                dialog.show();

                                Window window = dialog.getWindow();
                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Opens the plans page in a browser; when no app
                                            // handles ACTION_VIEW the exception is logged and the
                                            // screen still closes.
                                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/survey#plans"));
                                            startActivity(myIntent);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        finish();
                                    }
                                });

                                // Cancel dismisses the dialog and then finishes, so either button
                                // leaves this screen.
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                            } else {
                                Toast.makeText(ReportStatusActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                            }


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
                        if (progressDialog != null) {
                            progressDialog.dismiss();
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
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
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
                    params.put("Authorization", "Basic " + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP));
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 20000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                // Throws at once: no retry, the error goes to the error listener.
                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            RequestQueue queue;
            // Same queue choice by API level as in ClearAllData.
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19) {

                // API 16-19 need an explicit TLS v1.2 socket factory
                HurlStack myStack;
                try {
                    myStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    myStack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    myStack = new HurlStack();
                }

                queue = Volley.newRequestQueue(this, (HttpStack) myStack);

            } else {

                queue = requestQueue;
            }


            queue.add(jsonObjectRequest);
            Utility.stopWhenFinished(queue);
        } catch (Exception e) {
        }


    }


    /**
     * Fills the summary from the data object and caches values for other screens. The form is
     * chosen first, then status, dates and name are shown; the method returns early with a count
     * of 0 when there are no questions or no responses, before anything is cached for qquestion or
     * all_responses.
     */
    private void parse_data(JSONObject object) throws JSONException {

        surveyforms = object.getJSONArray("surveyforms");

        for (int i = 0; i < surveyforms.length(); i++) {

            // Ids are compared as strings and the first match wins. Example: with survey_form_id
            // "12" and entries whose ids are "7" and "12", the loop stops at index 1 and caches
            // that entry's JSON text under surveyform.
            if (surveyforms.getJSONObject(i).getString("id").equals(survey_form_id)) {

                surveyform = surveyforms.getJSONObject(i);

                StoredSharedpreferences.getInstance(ReportStatusActivity.this).putString("surveyform", surveyform.toString());

                break;
            }

        }

        // If no id matched, surveyform is still the empty object from onCreate and getString
        // throws JSONException, which the listener in GetResponseData catches. Status "0" shows
        // Active in green, "1" Deleted, "2" Inactive; any other value leaves the text as it was.
        if (surveyform.getString("status").equals("0")) {
            surveystatus.setText("Active");
            surveystatus.setTextColor(Color.parseColor("#008000"));
        } else if (surveyform.getString("status").equals("1")) {
            surveystatus.setText("Deleted");
        } else if (surveyform.getString("status").equals("2")) {
            surveystatus.setText("Inactive");
        }
        // Both timestamps go through Utility.parseDateToddMMyyyy before display.
        created_on.setText(Utility.parseDateToddMMyyyy(surveyform.getString("createTime")));
        updated_on.setText(Utility.parseDateToddMMyyyy(surveyform.getString("updateTime")));

        surveyname.setText(surveyform.getString("name"));

        // getString returns an empty array as the text "[]", so this detects a form with no
        // questions; the count is then set to 0 and qquestion keeps its earlier value.
        if (object.getString("qquestions").equals("[]")) {
            response_collected.setText("0");
            return;
        } else {

            qquestion = object.getJSONObject("qquestions");

        }


        // Without the surveyrespones key the count is 0 and nothing further is cached.
        if (!object.has("surveyrespones")) {
            response_collected.setText("0");
            return;
        } else {

            JSONArray all_responses = object.getJSONObject("surveyrespones").getJSONArray("all_responses");
            // The shown count is the length of all_responses, for example three entries give "3";
            // this is the text each handler tests against "0".
            response_collected.setText(String.valueOf(all_responses.length()));

            // Questions and responses are cached as JSON text only on this path, after qquestion
            // has been set above.
            StoredSharedpreferences.getInstance(this).putString("qquestion", qquestion.toString());
            StoredSharedpreferences.getInstance(this).putString("all_responses", all_responses.toString());
        }


    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with finish, as the toolbar navigation icon does.
        finish();
    }

    /**
     * Sets filter_type to individual_response_type and opens ResponseListActivity with all three
     * intent extras; a count of "0" stops it with a toast instead.
     */
    public void response_list(View view) {
        if (response_collected.getText().toString().equals("0")) {
            Toast.makeText(this, "No response available", Toast.LENGTH_SHORT).show();
        } else {
            StoredSharedpreferences.getInstance(ReportStatusActivity.this).putString("filter_type", "individual_response_type");
            Intent intent = new Intent(ReportStatusActivity.this, ResponseListActivity.class);
            intent.putExtra("survey_form_id", survey_form_id);
            intent.putExtra("survey_form_name", survey_form_name);
            intent.putExtra("survey_form_unique_key", survey_form_unique_key);
            startActivity(intent);
        }
    }


    /**
     * Sets filter_type to all_type and caches surveyform_id before opening ResponseTableActivity,
     * passing only the form id in the intent.
     */
    public void response_table(View view) {
        if (response_collected.getText().toString().equals("0")) {
            Toast.makeText(this, "No response available", Toast.LENGTH_SHORT).show();
        } else {
            StoredSharedpreferences.getInstance(ReportStatusActivity.this).putString("filter_type", "all_type");
            StoredSharedpreferences.getInstance(ReportStatusActivity.this).putString("surveyform_id", survey_form_id);
            Intent intent = new Intent(ReportStatusActivity.this, ResponseTableActivity.class);
            intent.putExtra("survey_form_id", survey_form_id);
            startActivity(intent);
        }
    }

    /**
     * Opens ResponseWordsActivity only when at least one question has question_type_id "1", after
     * setting filter_type to word_type and caching surveyform_id; otherwise a toast says there are
     * none.
     */
    public void response_words(View view) {
        if (response_collected.getText().toString().equals("0")) {
            Toast.makeText(this, "No response available", Toast.LENGTH_SHORT).show();
        } else {

            boolean hasTyepId = false;
            // Each question value is parsed from its string form, so it works whether held as a
            // nested object or as JSON text; values that fail to parse or lack question_type_id
            // are skipped by the empty catch, and the loop stops at the first match.
            for (Iterator<String> iterator = qquestion.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                try {
                    JSONObject questionObject = new JSONObject(qquestion.getString(key));
                    String question_type_id = questionObject.getString("question_type_id");
                    if (question_type_id.equals("1")) {
                        hasTyepId = true;
                        break;
                    }
                } catch (Exception e) {

                }
            }


            if (hasTyepId) {
                StoredSharedpreferences.getInstance(ReportStatusActivity.this).putString("filter_type", "word_type");
                StoredSharedpreferences.getInstance(ReportStatusActivity.this).putString("surveyform_id", survey_form_id);
                Intent intent = new Intent(ReportStatusActivity.this, ResponseWordsActivity.class);
                intent.putExtra("survey_form_id", survey_form_id);
                startActivity(intent);
            } else {
                Toast.makeText(this, "This survey do not has WORDS questions", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same check as response_words with type id "8", leading to ResponseAttachmentActivity with
     * filter_type attachment_type.
     */
    public void response_attachment(View view) {
        if (response_collected.getText().toString().equals("0")) {
            Toast.makeText(this, "No response available", Toast.LENGTH_SHORT).show();
        } else {


            boolean hasTyepId = false;
            for (Iterator<String> iterator = qquestion.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                try {
                    JSONObject questionObject = new JSONObject(qquestion.getString(key));
                    String question_type_id = questionObject.getString("question_type_id");
                    if (question_type_id.equals("8")) {
                        hasTyepId = true;
                        break;
                    }
                } catch (Exception e) {

                }
            }


            if (hasTyepId) {
                StoredSharedpreferences.getInstance(ReportStatusActivity.this).putString("filter_type", "attachment_type");
                StoredSharedpreferences.getInstance(ReportStatusActivity.this).putString("surveyform_id", survey_form_id);
                Intent intent = new Intent(ReportStatusActivity.this, ResponseAttachmentActivity.class);
                intent.putExtra("survey_form_id", survey_form_id);
                startActivity(intent);
            } else {
                Toast.makeText(this, "This survey do not has ATTACHMENT questions", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Opens GraphReportSingleForm with all three extras when any question has type id "2", "3",
     * "4" or "5", after setting filter_type to graph_type and caching surveyform_id.
     */
    public void graph_report(View view) {

        if (response_collected.getText().toString().equals("0")) {
            Toast.makeText(this, "No response available", Toast.LENGTH_SHORT).show();
        } else {
            // When qquestion is null nothing happens here, not even a toast.
            if (qquestion != null) {
                boolean hasTyepId = false;
                for (Iterator<String> iterator = qquestion.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    try {
                        JSONObject questionObject = new JSONObject(qquestion.getString(key));
                        String question_type_id = questionObject.getString("question_type_id");
                        if (question_type_id.equals("2") || question_type_id.equals("3") || question_type_id.equals("4") || question_type_id.equals("5")) {
                            hasTyepId = true;
                            break;
                        }
                    } catch (Exception e) {

                    }
                }


                if (hasTyepId) {
                    StoredSharedpreferences.getInstance(ReportStatusActivity.this).putString("filter_type", "graph_type");
                    StoredSharedpreferences.getInstance(ReportStatusActivity.this).putString("surveyform_id", survey_form_id);
                    Intent intent = new Intent(ReportStatusActivity.this, GraphReportSingleForm.class);
                    intent.putExtra("survey_form_id", survey_form_id);
                    intent.putExtra("survey_form_name", survey_form_name);
                    intent.putExtra("survey_form_unique_key", survey_form_unique_key);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "This survey do not has GRAPH questions", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Caches surveyform_id and opens CrosstabFilterActivity; no filter_type is written here, so
     * the stored value stays whatever an earlier handler set.
     */
    public void cross_tab(View view) {
        if (response_collected.getText().toString().equals("0")) {
            Toast.makeText(this, "No response available", Toast.LENGTH_SHORT).show();
        } else {
            StoredSharedpreferences.getInstance(ReportStatusActivity.this).putString("surveyform_id", survey_form_id);
            Intent intent = new Intent(ReportStatusActivity.this, CrosstabFilterActivity.class);
            intent.putExtra("survey_form_id", survey_form_id);
            startActivity(intent);
        }
    }

    /**
     * Same pattern as cross_tab, leading to PivottableFilterActivity with only the form id in the
     * intent.
     */
    public void pivot_table_filter(View view) {
        if (response_collected.getText().toString().equals("0")) {
            Toast.makeText(this, "No response available", Toast.LENGTH_SHORT).show();
        } else {
            StoredSharedpreferences.getInstance(ReportStatusActivity.this).putString("surveyform_id", survey_form_id);
            Intent intent = new Intent(ReportStatusActivity.this, PivottableFilterActivity.class);
            intent.putExtra("survey_form_id", survey_form_id);
            startActivity(intent);
        }
    }

    /**
     * Same pattern again, leading to AddDependencyActivity; only the response count gates it, with
     * no question-type check.
     */
    public void dependency(View view) {
        if (response_collected.getText().toString().equals("0")) {
            Toast.makeText(this, "No response available", Toast.LENGTH_SHORT).show();
        } else {
            StoredSharedpreferences.getInstance(ReportStatusActivity.this).putString("surveyform_id", survey_form_id);
            Intent intent = new Intent(ReportStatusActivity.this, AddDependencyActivity.class);
            intent.putExtra("survey_form_id", survey_form_id);
            startActivity(intent);
        }
    }
}
