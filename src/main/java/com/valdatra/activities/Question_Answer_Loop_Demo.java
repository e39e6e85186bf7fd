package com.valdatra.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valdatra.R;
import com.valdatra.utilities.StoredSharedpreferences;

/**
 * A demo run: DemoSurveyList passes the demo form's "surveyform_id" (and view_type "demo"). The
 * form is fetched for the demo account, cached as the dashboard does and run in
 * Question_Answer_Loop.
 */
public class Question_Answer_Loop_Demo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_answer_loop_demo);

        SurveyFormLoader.load(this, StoredSharedpreferences.getInstance(this).getString("demo_userid"),
                getIntent().getStringExtra("surveyform_id"), new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(Question_Answer_Loop_Demo.this, Question_Answer_Loop.class));
                        finish();
                    }
                });
    }
}
