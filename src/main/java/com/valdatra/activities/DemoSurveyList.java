/*
 * Fetches the demo survey forms for the stored demo user id from the survey-forms web service and
 * lists them; each row starts the demo question flow for its form. onCreate sets up the list and
 * calls getDemoFormList, which posts a JSON body with a Basic Authorization header. When the
 * response status is true, its "data" array becomes jsonArray, is cached under "demo_form_list",
 * and backs a new FeedbackAdpter. The adapter reads jsonArray directly, which is why it is created
 * only after a successful response.
 */
package com.valdatra.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.Utility;
import com.valdatra.utilities.StoredSharedpreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoSurveyList extends AppCompatActivity {

    ListView listView;
    FeedbackAdpter feedbackAdpter;

    FloatingActionButton fresh_chat_icon;

    /**
     * Null until the first response arrives. Each response resets it before parsing, and the
     * adapter always reads the current value.
     */
    JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_survey_list);

        listView = (ListView)findViewById(R.id.listView1);

        // The request is asynchronous, so the list stays empty until onResponse sets an adapter.
        getDemoFormList();

        // An analytics content-view event is logged each time onCreate runs.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Demo List Opened")
                .putContentType("Demo List Opened")
                .putContentId("Demo List Opened"));

        if(Build.VERSION.SDK_INT>=21) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        fresh_chat_icon = (FloatingActionButton)findViewById(R.id.fresh_chat_icon);
        fresh_chat_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Freshchat.showConversations(getApplicationContext());

            }
        });
    }


    /**
     * Adapter positions map directly to jsonArray indexes, and getCount reads jsonArray.length(),
     * so jsonArray must not be null once this adapter is attached.
     */
    public class FeedbackAdpter extends BaseAdapter {

        public int getCount() {
            return jsonArray.length();
        }

        /**
         * Returns the row's JSON object, or null if it cannot be read.
         */
        public Object getItem(int position) {
            try {
                return jsonArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

        public long getItemId(int position) {
            try {
                // Parses the row's "id" text as a long. The value 0 is returned when the row or
                // its "id" key is missing.
                return Long.parseLong(jsonArray.getJSONObject(position).getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and does not reuse convertView.
            View row = getLayoutInflater().inflate(R.layout.demo_list_item, null);

            TextView survey_name = row.findViewById(R.id.survey_name);
            TextView survey_description = row.findViewById(R.id.survey_description);

            View start_survey = row.findViewById(R.id.start_survey_layout);

          // Any failure while filling the row is caught, and the partly filled row is still
          // returned.
          try {
                final JSONObject jsonObject = jsonArray.getJSONObject(position);

                survey_name.setText(jsonObject.getString("name"));
                survey_description.setText(jsonObject.getString("description"));

                CircleImageView logoImageView = row.findViewById(R.id.survey_icon);
                // The logo value is a path appended to the base URL without the web-service part.
                Picasso.get()
                        .load(Constant.baseUrlWithoutWebservice + jsonObject.getString("logo"))
                        .into(logoImageView);

              start_survey.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      try {
                          // The form id is passed under "surveyform_id" along with view_type
                          // "demo".
                          Intent intent = new Intent(DemoSurveyList.this, Question_Answer_Loop_Demo.class);
                          intent.putExtra("surveyform_id", jsonObject.getString("id"));
                          intent.putExtra("view_type", "demo");
                          startActivity(intent);
                      } catch (JSONException e) {
                          e.printStackTrace();
                      }
                  }
              });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }


    }

    /**
     * Builds one POST request and a queue to run it. On API 16 to 19 the queue uses a TLS socket
     * factory, and on later versions it is the default Volley queue.
     */
    public void getDemoFormList() {

        // Above API 19 the request goes on this queue; on API 16–19 on the TLS queue below.
        RequestQueue queue = Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(this) : null;

        JSONObject surveyForms = new JSONObject();
        try {
            // Sends a body of {"userid": <stored demo_userid>}.
            surveyForms.put("userid", StoredSharedpreferences.getInstance(DemoSurveyList.this).getString("demo_userid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = surveyForms.toString();
        StringRequest surveyFormsStringRequest = new StringRequest(Request.Method.POST, Constant.surveyforms, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reset comes first, so when status is false an existing adapter shows an
                    // empty list after notifyDataSetChanged.
                    jsonArray=new JSONArray();
                    JSONObject responseObject = new JSONObject(response);
                    boolean status = responseObject.getBoolean("status");
                    if (status == true) {
                        jsonArray = responseObject.getJSONArray("data");
                        // The raw "data" array is cached under "demo_form_list".
                        StoredSharedpreferences.getInstance(DemoSurveyList.this).putString("demo_form_list",jsonArray.toString());
                        feedbackAdpter=new FeedbackAdpter();
                        listView.setAdapter(feedbackAdpter);
                    } else {
                        Toast.makeText(DemoSurveyList.this, responseObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                    // No adapter exists yet when the first load fails.
                    if (feedbackAdpter != null)
                        feedbackAdpter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DemoSurveyList.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // The body is sent as UTF-8 bytes of the JSON text built above.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String auth = Constant.api_credentials;
                // NO_WRAP keeps the Base64 credentials on one line, since a newline would break
                // the header value.
                String auth_encoded = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", "Basic " + auth_encoded);
                return headers;
            }
        };
        // Allows 20 seconds per attempt, with Volley's default retry count and backoff multiplier.
        surveyFormsStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue localRequestQueue;
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19) {
            // Create our new special stack..
            HurlStack stack = null;
            try {
                // If the TLS socket factory cannot be created, the code falls back to a plain
                // HurlStack, so the request is still sent.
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

            // Create a new volley request queue using the new stack
            localRequestQueue = Volley.newRequestQueue(this, (HttpStack) stack);
        } else {
            localRequestQueue = queue;
        }

        // The queue serves this one request and is stopped once it has finished.
        Utility.stopWhenFinished(localRequestQueue);
        localRequestQueue.add(surveyFormsStringRequest);

    }

}
