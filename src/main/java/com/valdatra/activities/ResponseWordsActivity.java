package com.valdatra.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdatra.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the answers to the text (words) questions of one survey form chosen in
 * ResponseFilterActivity: per question its title, how many responses answered it, and each
 * answer. The date range and questions come from the filter through shared preferences.
 */
public class ResponseWordsActivity extends FilteredResponsesActivity {
    LinearLayout table_contatiner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_words);

        table_contatiner = findViewById(R.id.table_contatiner);
        start();
    }

    @Override
    void clearData() {
        table_contatiner.removeAllViews();
    }

    /**
     * data holds questions (7 fixed titles, then one per question), qid and qtype (one per
     * question) and responses (one array of cell texts per response, in the order of questions).
     */
    @Override
    void generate(JSONObject data) throws JSONException {
        JSONArray questions = data.getJSONArray("questions");
        JSONArray responses = data.getJSONArray("responses");
        JSONArray qid = data.getJSONArray("qid");
        JSONArray qtype = data.getJSONArray("qtype");
        List<String> selected = Arrays.asList(selected_question_ids.split(","));

        table_contatiner.removeAllViews();
        int number = 0;
        for (int q = 7; q < questions.length(); q++) {
            if (!qtype.getString(q - 7).equals("1") || !selected.contains(qid.getString(q - 7)))
                continue;
            List<String> answers = new ArrayList<>();
            for (int a = 0; a < responses.length(); a++) {
                String answer = responses.getJSONArray(a).optString(q);
                if (!answer.trim().equals(""))
                    answers.add(answer);
            }
            number++;
            TextView title = new TextView(this);
            title.setText(number + ". " + questions.getString(q) + " (" + answers.size() + " answers)");
            title.setTextColor(Color.parseColor("#212121"));
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 24, 0, 8);
            table_contatiner.addView(title);
            for (String answer : answers) {
                TextView row = new TextView(this);
                row.setText(answer);
                row.setTextColor(Color.parseColor("#212121"));
                row.setPadding(24, 8, 0, 8);
                table_contatiner.addView(row);
            }
        }
        noDataAvailable.setVisibility(number == 0 ? View.VISIBLE : View.GONE);
    }
}
