/*
 * Loads a survey report from the server and draws one pie chart with a per-choice legend for each
 * multiple-choice question. GetGraphData posts the user id and the current survey_form_id.
 * parse_data fills the form spinner on the first load, when the id is "0". It then collects
 * questions, their type ids and choice maps, and tallies the raw answers per question into
 * responseMap. drawGraph turns those tallies into rows. The maps are shared fields that parse_data
 * adds to, so a spinner change resets them before the new form is requested.
 */
package com.valdatra.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.Utility;
import com.valdatra.utilities.StoredSharedpreferences;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphReport extends AppCompatActivity {
    Spinner graphSpinner;
    LinearLayout graphRoot;
    /**
     * Screen size in dp, set in onCreate and used to size each chart.
     */
    float dpHeight = 0;
    float dpWidth = 0;
    /**
     * Spinner position to form id; filled only when the form list is loaded.
     */
    HashMap<Integer, String> spinnerMap1 = new HashMap<>();
    DisplayMetrics displayMetrics;
    /**
     * Form names shown by the spinner, indexed the same way as spinnerMap1.
     */
    String[] spinnerArrayGraph;
    /**
     * Question keys in the order they were read; drawGraph reaches questionList through this list,
     * so both must hold the same keys.
     */
    ArrayList<String> questionListids;
    HashMap<String, String> questionText;
    JSONObject qquestion;
    HashMap<String, JSONObject> questionList;
    /**
     * Question key to its question_type_id, kept as a string.
     */
    HashMap<String, String> questionTypeId;
    JSONArray surveyforms;
    /**
     * For type "3" questions only: choice id to choice text.
     */
    HashMap<String, HashMap<String, String>> choicesMap;
    /**
     * Question key to the cleaned answer strings, one per response that answered it.
     */
    HashMap<String, ArrayList<String>> responseMap;
    /**
     * "0" means no form is chosen yet, which is when the server's form list is read into the
     * spinner.
     */
    String survey_form_id;
    /**
     * True until the first onItemSelected call, which comes from setSelection in parse_data.
     */
    boolean first = true;
    /**
     * Slice and legend colours, used in order and cycled by index modulo the list size.
     */
    List<Integer> colors;
    /**
     * Number shown before each drawn question; skipped questions do not use a number.
     */
    int questionCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_graph_report);
        graphSpinner = (Spinner) findViewById(R.id.graphlistspinner);

        graphRoot = (LinearLayout) findViewById(R.id.graphRoot);
        questionListids = new ArrayList<>();
        questionText = new HashMap<>();
        qquestion = new JSONObject();
        questionList = new HashMap<>();
        questionTypeId = new HashMap<>();
        surveyforms = new JSONArray();
        choicesMap = new HashMap<>();
        responseMap = new HashMap<>();
        survey_form_id = "0";

        colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(this, R.color.color1));
        colors.add(ContextCompat.getColor(this, R.color.color2));
        colors.add(ContextCompat.getColor(this, R.color.color3));
        colors.add(ContextCompat.getColor(this, R.color.color4));
        colors.add(ContextCompat.getColor(this, R.color.color5));
        colors.add(ContextCompat.getColor(this, R.color.color6));
        colors.add(ContextCompat.getColor(this, R.color.color7));
        colors.add(ContextCompat.getColor(this, R.color.color8));
        colors.add(ContextCompat.getColor(this, R.color.color9));

        displayMetrics = getResources().getDisplayMetrics();
        // Pixels divided by density give dp, e.g. 1080 px at density 3 gives 360 dp.
        this.dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        this.dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        // The first request goes out with survey_form_id "0", so parse_data builds the spinner
        // from its response.
        GetGraphData();

        graphSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The selected position maps through spinnerMap1 to the form id that the next
                // request sends.
                survey_form_id = spinnerMap1.get((graphSpinner.getSelectedItemPosition()));
                // The first selection is the one made programmatically after loading the form list
                if (!first) {
                    // The reset is posted to graphRoot, so it runs on the UI thread after this
                    // callback returns; GetGraphData reads only survey_form_id when it builds the
                    // request.
                    graphRoot.post(new Runnable() {
                        public void run() {
                            graphRoot.removeAllViews();

                            questionListids = new ArrayList<>();
                            questionText = new HashMap<>();
                            qquestion = new JSONObject();
                            questionList = new HashMap<>();
                            questionTypeId = new HashMap<>();
                            surveyforms = new JSONArray();
                            choicesMap = new HashMap<>();
                            responseMap = new HashMap<>();
                        }
                    });
                    // survey_form_id now holds a real form id rather than "0", so parse_data keeps
                    // the existing spinner.
                    GetGraphData();
                }
                first = false;
            }


            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * Shows a non-cancelable dialog, then queues a POST with a JSON body and a Basic auth header.
     * A true status passes data to parse_data, a false status shows the server's msg, and a
     * network error is only logged. Both outcomes close the dialog.
     */
    public void GetGraphData() {
        final AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(GraphReport.this)
                .setMessage("Loading...")
                .setCancelable(false)
                .build();
        progressDialog.show();
        try {
            // A default queue is made only above API 19; versions 16 to 19 build their own queue
            // below.
            RequestQueue queue = android.os.Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(GraphReport.this) : null;
            JSONObject params = new JSONObject();
            params.put("userid", StoredSharedpreferences.getInstance(GraphReport.this).getString("user_id"));
            params.put("survey_form_id", survey_form_id);
            // The serialized body is captured for the getBody override, which sends exactly these
            // bytes as UTF-8.
            final String requestBody = params.toString();

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    Constant.graphReport, params,
                    new Response.Listener<JSONObject>() {


                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is dismissed only while the activity is not finishing.
                            if (!isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            JSONObject jsonObject;
                            try {
                                if (response.getBoolean("status")) {
                                    jsonObject = response.getJSONObject("data");
                                    parse_data(jsonObject);
                                } else {
                                    Toast.makeText(GraphReport.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // JSON errors, from the response or from parse_data, are printed
                                // only, and the screen is left as it is.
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
            }

            ) {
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
                        // Decodes the body with the charset from the headers and parses it as a
                        // JSONObject; a bad charset or bad JSON becomes a ParseError for the error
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
                    HashMap<String, String> headers = new HashMap<String, String>();
                    String creds = Constant.api_credentials;
                    // The credentials are Base64-encoded with NO_WRAP so the header value stays on
                    // one line.
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);

                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // Each attempt waits 20 seconds; retry rethrows the error, so a failed attempt ends
            // the request at once.
            jsonObjReq.setRetryPolicy(new RetryPolicy() {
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
            // Android 4.1 - 4.4 need an explicit TLS v1.2 socket factory
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                RequestQueue queue1;
                HurlStack hurlStack = null;
                try {
                    // Requests are sent through TLSSocketFactory; if it cannot be created, the
                    // default HurlStack is used.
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
                queue1 = Volley.newRequestQueue(this, (HttpStack) hurlStack);
                Utility.stopWhenFinished(queue1);
                queue1.add(jsonObjReq);
            } else {
                queue.add(jsonObjReq);
                Utility.stopWhenFinished(queue);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the questions, rebuilds the spinner on the first load, then walks the questions and
     * answers into the shared maps and draws.
     */
    private void parse_data(JSONObject data) throws JSONException {
        // A form without questions comes as an empty array; the form list is still filled.
        qquestion = data.get("qquestions") instanceof JSONObject ? data.getJSONObject("qquestions") : new JSONObject();
        if (survey_form_id.equals("0")) {
            surveyforms = data.getJSONArray("surveyforms");
            // Index i of spinnerArrayGraph and of spinnerMap1 refers to the same form.
            spinnerArrayGraph = new String[surveyforms.length()];
            for (int i = 0; i < surveyforms.length(); i++) {
                JSONObject surveyData;
                surveyData = new JSONObject();
                surveyData = surveyforms.getJSONObject(i);
                spinnerMap1.put(i, surveyforms.getJSONObject(i).getString("id"));
                spinnerArrayGraph[i] = surveyforms.getJSONObject(i).getString("name");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArrayGraph);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            graphSpinner.setAdapter(adapter);
            // The onItemSelected call this causes is the one that the first flag skips.
            graphSpinner.setSelection(0, true);
        }
        // After the first load this holds the first form's id, so it is no longer "0".
        survey_form_id = spinnerMap1.get((graphSpinner.getSelectedItemPosition()));

        Iterator<String> keys = qquestion.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            questionListids.add(key);
            try {
                // Each question value is parsed into its own JSONObject and stored under the same
                // key.
                questionList.put(key, new JSONObject(qquestion.getString(key)));
                questionTypeId.put(key, questionList.get(key).getString("question_type_id"));
                // Only type "3" questions get a choice map, and drawGraph draws only these.
                if (questionTypeId.get(key).equals("3")) {
                    JSONArray choicesData = questionList.get(key).getJSONArray("question");
                    HashMap<String, String> choices = new HashMap<>();
                    for (int i = 0; i < choicesData.length(); i++) {
                        JSONObject object = choicesData.getJSONObject(i);
                        // If two choices share an id, the later text wins.
                        choices.put(object.getString("id"), object.getString("choice"));
                    }
                    choicesMap.put(key, choices);
                }
            } catch (JSONException e) {
                // A question that fails here (no type, or a type "3" without choices) is left out,
                // so questionListids and questionList stay in step.
                questionListids.remove(key);
                questionList.remove(key);
                e.printStackTrace();
            }
        }
        // Each response's raw_response is JSON text that maps question keys to answers.
        JSONArray surveyResponse = data.getJSONObject("surveyrespones").getJSONArray("all_responses");
        for (int i = 0; i < surveyResponse.length(); i++) {
            JSONObject responseObject = surveyResponse.getJSONObject(i);
            String responseData;
            responseData = responseObject.getString("raw_response");
            // An empty string or "[]" carries no answers and is skipped.
            if (!responseData.equals("") && !responseData.equals("[]")) {
                JSONObject dataObject = new JSONObject(responseData);
                Iterator<String> keysResponse = dataObject.keys();

                while (keysResponse.hasNext()) {
                    String key = keysResponse.next();
                    ArrayList<String> choicesList=new ArrayList<>();
                    // A key seen for the first time gets a new list, and later answers to it are
                    // appended, so three responses to question 7 give a list of three strings.
                    if (responseMap.size() > 0) {
                        choicesList = responseMap.get(key);
                    }
                    if (choicesList == null || choicesList.size() == 0) {
                        choicesList = new ArrayList<>();
                        // Brackets, quotes and the choice_id key are stripped, so an answer
                        // [{"choice_id":"12"}] becomes 12 and can match choice id 12.
                        choicesList.add(dataObject.getString(key).replace("[", "").replace("]", "").replace("\"", "").replace("{choice_id:", "").replace("}", ""));
                    } else {
                        choicesList.add(dataObject.getString(key).replace("[", "").replace("]", "").replace("\"", "").replace("{choice_id:", "").replace("}", ""));
                    }

                    try {
                        responseMap.put(key, choicesList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Called after every response, so it draws from everything gathered in the maps so far.
        drawGraph();
    }

    /**
     * Builds one row per collected question, in questionListids order. Only rows for type "3"
     * questions with at least one answer are added to graphRoot; the others are inflated and
     * dropped.
     */
    private void drawGraph() throws JSONException {
        questionCount = 0;
        for (int i = 0; i < questionList.size(); i++) {

            LayoutInflater inflater = getLayoutInflater();
            // Inflated with no parent; the row joins graphRoot only at the end of the type "3"
            // branch.
            View row = inflater.inflate(R.layout.graph_layout, null);
            TextView questiontitle = (TextView) row.findViewById(R.id.questionText);
            JSONObject questionObject = questionList.get(questionListids.get(i));
            questiontitle.setText(String.valueOf(questionCount + 1) + ". " + questionObject.getString("question_text"));
            final PieChart chart = row.findViewById(R.id.chart1);
            // The dp sizes times 1.75 are used as pixel sizes, e.g. a 360 dp width gives 630 px.
            chart.setLayoutParams(new RelativeLayout.LayoutParams((int) (dpWidth * 1.75), (int) (dpHeight * 1.75)));

            // This is null when no response answered the question, and then the question gets no
            // row.
            ArrayList<String> responseArrayList = responseMap.get(questionListids.get(i));
            Integer mainCount = 0;
            HashMap<String, Integer> choicesCount = new HashMap<>();
            ArrayList<String> choicesCountAllitems = new ArrayList<>();
            if (responseArrayList != null) {
                if (questionTypeId.get(questionListids.get(i)).equals("3")) {
                    LinearLayout choicesRoot = (LinearLayout) row.findViewById(R.id.choicesroot);
                    HashMap<String, String> choiseList = choicesMap.get(questionListids.get(i));

                    for (int j = 0; j < responseArrayList.size(); j++) {
                        // The first time an answer appears it is counted as 1, and later times add
                        // 1. Literal "null" answers count nowhere. Example: answers 12, 12, "", 13
                        // give {12:2, "":1, 13:1} and mainCount 4.
                        if (choicesCount.size() > 0 && choicesCount.get(responseArrayList.get(j)) != null) {
                            if (responseArrayList.get(j) != null && !responseArrayList.get(j).equals("null")) {
                                choicesCount.put(responseArrayList.get(j), choicesCount.get(responseArrayList.get(j)) + 1);
                                mainCount = mainCount + 1;
                            }

                        } else {
                            if (responseArrayList.get(j) != null && !responseArrayList.get(j).equals("null")) {
                                choicesCountAllitems.add(responseArrayList.get(j));
                                choicesCount.put(responseArrayList.get(j), 1);
                                mainCount = mainCount + 1;
                            }

                        }
                    }
                    // Empty answers are left out of the percentage base
                    Integer mainCountEmpty = 0;
                    // mainCountEmpty takes the count of "" answers, 1 in the example, and that
                    // count is taken out of the percentage base.
                    for (Map.Entry<String, Integer> p : choicesCount.entrySet()) {
                        if (p.getKey().equals("")) {
                            mainCountEmpty = p.getValue();
                        }
                    }

                    List<PieEntry> values1 = new ArrayList<>();
                    int counter = 0;
                    // Walks the question's choices in HashMap order; choices with no answers show
                    // 0 and 0% and get neither a slice nor a colour.
                    for (Map.Entry<String, String> p : choiseList.entrySet()) {
                        LayoutInflater inflater2 = getLayoutInflater();
                        View choices = inflater2.inflate(R.layout.choices, null);
                        TextView choicesData = (TextView) choices.findViewById(R.id.choice_text);
                        TextView percentage = (TextView) choices.findViewById(R.id.percentage_text);
                        TextView number = (TextView) choices.findViewById(R.id.number_text);
                        View legendView = (View) choices.findViewById(R.id.legendView);
                        number.setText("0");
                        percentage.setText("0%");
                        choicesData.setText(p.getValue());
                        if (choicesCount.get(p.getKey()) != null) {
                            Float y1Value = Float.valueOf(choicesCount.get(p.getKey()));
                            PieEntry value;
                            if (mainCountEmpty != 0) {
                                value = new PieEntry(y1Value);
                            } else {
                                value = new PieEntry(y1Value);
                            }
                            values1.add(value);
                            number.setText(String.valueOf(choicesCount.get(p.getKey())));
                            // The example base is 4 - 1 = 3, so choice 12 shows 2 * 100 / 3 =
                            // 66.67%.
                            percentage.setText(String.format("%.2f", y1Value * 100f / (mainCount - mainCountEmpty)) + "%");
                            // counter advances only for answered choices, so legend colour i
                            // matches slice i, which the data set colours from the same list.
                            legendView.setBackgroundColor(colors.get(counter % colors.size()));
                            counter++;
                        }
                        choicesRoot.addView(choices);
                    }

                    PieDataSet dataSet = new PieDataSet(values1, "");
                    PieData data1 = new PieData(dataSet);

                    dataSet.setSliceSpace(1.5f);
                    dataSet.setValueTextSize(14);
                    chart.setData(data1);
                    // The chart labels slices as percentages of the answered choices shown.
                    chart.setUsePercentValues(true);
                    chart.getLegend().setEnabled(false);
                    // The chart is static and does not react to touch.
                    chart.setTouchEnabled(false);
                    dataSet.setColors(colors);
                    chart.setHoleRadius(35f);
                    chart.setTransparentCircleRadius(35f);
                    chart.setCenterTextSize(25);
                    chart.getDescription().setEnabled(false);

                    graphRoot.addView(row);
                    // Only drawn rows advance the visible numbering.
                    questionCount += 1;
                }
            }
        }
    }
}
