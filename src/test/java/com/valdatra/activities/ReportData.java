/*
 * Builds report test data by posting to TestServer as user "2": forms, questions with their
 * choices, ratings, and submitted responses. The "data" objects it returns carry the ids that
 * later answers and filters need. cellTexts reads back the cells that report screens draw.
 */
package com.valdatra.activities;

import static com.valdatra.TestServer.post;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdatra.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The report tests' own forms and responses, made through the stand-in server's endpoints. */
final class ReportData {
    /**
     * The report tests store this same id as the signed-in user.
     */
    static final String USER = "2";

    private ReportData() {
    }

    static String form(String name) throws Exception {
        return post("addSurvey", new JSONObject().put("userid", USER).put("name", name)).getString("surveyform_id");
    }

    /** Adds a question; choices (types 2-4) get server ids, returned in data.question. */
    static JSONObject question(String form, int type, String text, String... choices) throws Exception {
        JSONObject body = new JSONObject().put("survey_form_id", form).put("qtype", type).put("text", text).put("screen_no", "1");
        JSONArray list = new JSONArray();
        // Each choice is sent with an empty id so the server assigns one. With no choices, an
        // empty array is still sent.
        for (String choice : choices) list.put(new JSONObject().put("id", "").put("text", choice).put("choice_other", 0));
        body.put("choices", list);
        return post("addQuestion", body).getJSONObject("data");
    }

    static JSONObject rating(String form, String text, boolean nps, int scale) throws Exception {
        // Whether the rating is NPS decides if the size goes under "scale2" or "scale".
        return post("addQuestion", new JSONObject().put("survey_form_id", form).put("qtype", 5).put("text", text)
                .put("screen_no", "1").put("is_nps", nps ? 1 : 0).put(nps ? "scale2" : "scale", scale)).getJSONObject("data");
    }

    static String choice(JSONObject question, int index) throws Exception {
        // Reads the server id of the choice at that index, for example the second choice at index
        // 1.
        return question.getJSONArray("question").getJSONObject(index).getString("id");
    }

    /** Submits one response as the runner does: answer = {question id: value}. */
    static void respond(String form, JSONObject answer) throws Exception {
        post("formsubmit", new JSONObject().put("surveyform_id", form)
                .put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("answer", answer));
    }

    /** The texts of every R.id.text1 under the view, in layout order. */
    static List<String> cellTexts(View view) {
        List<String> out = new ArrayList<>();
        // Each view is checked itself before its children, so the texts come out in depth-first
        // layout order.
        if (view.getId() == R.id.text1) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(cellTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
