package com.valdatra.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import dmax.dialog.SpotsDialog;

/**
 * The start screens' and the editor's setting screens' calls to the web service, and the form
 * fetch that prepares a form for the runners: they read it from "survey_forms" under "surveyform_id".
 */
public class SurveyFormLoader {

    /** Receives an answer whose "status" is true. */
    public interface Success {
        void onSuccess(JSONObject response) throws JSONException;
    }

    /**
     * Posts the JSON body with the Basic Authorization header the app's other calls send. A false
     * "status" shows the server's "msg" and a network failure a message; both leave the screen as it is.
     */
    public static void post(final Activity activity, String url, JSONObject body, final Success success) {
        post(activity, url, body, null, success);
    }

    /** As above; progress, when given, is dismissed when the answer or the failure comes. */
    static void post(final Activity activity, String url, JSONObject body, final Dialog progress, final Success success) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (progress != null) {
                    progress.dismiss();
                }
                try {
                    if (response.getBoolean("status")) {
                        success.onSuccess(response);
                    } else {
                        Toast.makeText(activity, response.optString("msg", "The request was refused."), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Unexpected answer from the server.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress != null) {
                    progress.dismiss();
                }
                Toast.makeText(activity, "Could not reach the server. Please try again.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                String credentials = Constant.api_credentials;
                params.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(activity).add(request);
    }

    /**
     * For the survey editor's setting screens: posts while a progress dialog shows message; on
     * success the editor is shown again (it reloads the form) and the screen closes.
     */
    static void saveAndReturnToEditor(final Activity activity, String url, JSONObject body, String message) {
        final AlertDialog progress = new SpotsDialog.Builder()
                .setContext(activity)
                .setMessage(message)
                .setCancelable(false)
                .build();
        progress.show();
        post(activity, url, body, progress, new Success() {
            @Override
            public void onSuccess(JSONObject response) {
                Intent intent = new Intent(activity, NewSurveyActivityWithoutScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * Fetches the form from Constant.surveyform, caches its "data" text in "survey_forms" keyed by
     * the form id (as the survey editor does), stores it as "surveyform_id" with its thank-you page
     * settings in "thankyou_page", then runs then.
     */
    public static void load(final Activity activity, String userid, final String surveyform_id, final Runnable then) {
        load(activity, userid, surveyform_id, true, then);
    }

    /** As above; when start is false only "survey_forms" changes (for the report filters), not the form the runners start. */
    static void load(final Activity activity, String userid, final String surveyform_id, final boolean start, final Runnable then) {
        JSONObject body = new JSONObject();
        try {
            body.put("userid", userid);
            body.put("surveyform_id", surveyform_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(activity, Constant.surveyform, body, new Success() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                StoredSharedpreferences prefs = StoredSharedpreferences.getInstance(activity);
                JSONObject data = response.getJSONObject("data");
                String survey_forms = prefs.getString("survey_forms");
                JSONObject allSurveys = survey_forms.equals("") || survey_forms.equals("{}") ? new JSONObject() : new JSONObject(survey_forms);
                allSurveys.put(surveyform_id, data.toString());
                prefs.putString("survey_forms", allSurveys.toString());
                if (start) {
                    prefs.putString("surveyform_id", surveyform_id);
                    prefs.putString("thankyou_page", data.has("thankyou_page") ? data.getJSONObject("thankyou_page").toString() : "");
                }
                then.run();
            }
        });
    }

    /** The runner for the stored "questionnaire_view_type", as Splash and ThankYouPage choose it. */
    public static Class<? extends Activity> runner(Context context) {
        if (StoredSharedpreferences.getInstance(context).getString("questionnaire_view_type").equals("3")) {
            return Question_answer.class;
        }
        return Question_Answer_Loop.class;
    }
}
