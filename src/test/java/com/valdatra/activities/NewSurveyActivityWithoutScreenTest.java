package com.valdatra.activities;

import static com.valdatra.activities.EditorTestSupport.USER;
import static com.valdatra.activities.EditorTestSupport.addQuestion;
import static com.valdatra.activities.EditorTestSupport.newForm;
import static com.valdatra.activities.EditorTestSupport.openEditor;
import static com.valdatra.activities.EditorTestSupport.post;
import static com.valdatra.activities.EditorTestSupport.texts;
import static com.valdatra.activities.NewQuestionActivityTest.card;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdatra.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewSurveyActivityWithoutScreenTest {

    static JSONArray choices(String... texts) throws Exception {
        JSONArray out = new JSONArray();
        for (String t : texts) out.put(new JSONObject().put("text", t));
        return out;
    }

    @Test
    public void theEditorShowsTheWholeFormAndBothRankingsDrag() throws Exception {
        String form = newForm("Shown form");
        post("update_survey_name/v2", new JSONObject().put("id", form).put("name", "Shown form").put("description", "All parts"));
        post("setWelcomePage", new JSONObject().put("survey_form_id", form).put("welcome_text", "Hi there").put("button_text", "Go"));
        post("setThankyouPage", new JSONObject().put("survey_form_id", form).put("heading_text", "Bye now"));
        addQuestion(form, new JSONObject().put("qtype", 6).put("text", "Order these").put("choices", choices("A", "B")));
        addQuestion(form, new JSONObject().put("qtype", 5).put("text", "Thumbs").put("is_nps", 0).put("scale", 2).put("shape", 3)
                .put("labels", new JSONArray().put("Up").put("Down")).put("isrequired", 1));
        addQuestion(form, new JSONObject().put("qtype", 6).put("text", "And these").put("choices", choices("C", "D")));
        NewSurveyActivityWithoutScreen editor = openEditor();

        assertEquals("Shown form", ((TextView) editor.findViewById(R.id.survey_name)).getText().toString());
        assertEquals("All parts", ((TextView) editor.findViewById(R.id.survey_description)).getText().toString());
        ViewGroup parent = editor.findViewById(R.id.screen_question_parent_layout);
        assertEquals(5, parent.getChildCount());
        assertEquals(Arrays.asList("Welcome page", "Hi there"), texts(parent.getChildAt(0)));
        assertEquals(Arrays.asList("2.* Thumbs", "Up", "Down"), texts(parent.getChildAt(2)));
        assertEquals(Arrays.asList("Thank-you page", "Bye now"), texts(parent.getChildAt(4)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (String ranking : new String[]{"1. Order these", "3. And these"}) {
            RecyclerView list = card(editor, ranking).findViewById(R.id.recyclerView);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            long now = SystemClock.uptimeMillis();
            row.itemView.findViewById(R.id.handle).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertEquals(ranking + " drags", Color.LTGRAY, ((ColorDrawable) row.itemView.getBackground()).getColor());
        }
    }
}
