/*
 * Help screen that explains how to create a survey, with part of the text opening the web admin
 * panel in a browser. Back returns to Dashboard_New instead of simply closing this screen.
 */
package com.valdatra.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.valdatra.R;

public class Help extends BaseActivity {

    EditText name, email, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Logs a content-view event named "Help" for analytics.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Help")
                .putContentType("Help")
                .putContentId("Help"));
        TextView createSurvey = (TextView) findViewById(R.id.create_survey);
        // mToolbar is a field inherited from BaseActivity.
        mToolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);

        (mToolbar).setTitle("Help");
        SpannableString ss = new SpannableString("There are two ways to create a survey." +
                " First one is, you can import the existing template from the app." +
                "Second method is helpful when you want to create survey from scratch." +
                "For that you will have to log into web admin panel at https://forms.example/survey." +
                "After login click on 'Surveys-> Create new_survey' in left menu panel.");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    // If no app can open the link, the exception is printed and the click does
                    // nothing.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.example/survey"));
                    startActivity(browserIntent);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link drawing but removes the underline.
                ds.setUnderlineText(false);
            }

        };
        // Makes the admin panel link in the text clickable
        ss.setSpan(clickableSpan, 226, 254,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        createSurvey.setText(ss);
        // LinkMovementMethod is what delivers taps to the ClickableSpan.
        createSurvey.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the press highlight on the link.
        createSurvey.setHighlightColor(Color.TRANSPARENT);

    }



    @Override
    public void onBackPressed() {
        // Starts Dashboard_New with CLEAR_TOP instead of calling super; if Dashboard_New is
        // already in the task, the activities above it, this one included, are removed.
        Intent intent = new Intent(Help.this, Dashboard_New.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
