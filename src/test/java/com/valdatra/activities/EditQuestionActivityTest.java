package com.valdatra.activities;

import static com.valdatra.activities.EditorTestSupport.addQuestion;
import static com.valdatra.activities.EditorTestSupport.followToEditor;
import static com.valdatra.activities.EditorTestSupport.newForm;
import static com.valdatra.activities.EditorTestSupport.openEditor;
import static com.valdatra.activities.EditorTestSupport.questionMenu;
import static com.valdatra.activities.EditorTestSupport.questions;
import static com.valdatra.activities.NewQuestionActivityTest.card;
import static com.valdatra.activities.NewQuestionActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valdatra.R;
import com.valdatra.TestServer;
import com.valdatra.models.StringWithTagAndImage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EditQuestionActivityTest {

    @Test
    public void aMultipleChoiceBecomesADropdownWithANewChoice() throws Exception {
        String form = newForm("Edit type");
        addQuestion(form, new JSONObject().put("qtype", 3).put("text", "Pick one").put("choices", new JSONArray()
                .put(new JSONObject().put("text", "Red").put("choice_other", 0))
                .put(new JSONObject().put("text", "Blue").put("choice_other", 0))
                .put(new JSONObject().put("text", "Else").put("choice_other", 1))));
        NewSurveyActivityWithoutScreen editor = openEditor();
        questionMenu(editor, "1. Pick one", R.id.edit_question_menu);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        EditQuestionActivity screen = Robolectric.buildActivity(EditQuestionActivity.class, intent).setup().get();
        TestServer.waitUntil(() -> screen.findViewById(R.id.first_choice) != null);
        assertEquals("Pick one", ((EditText) screen.findViewById(R.id.questionText)).getText().toString());
        assertEquals("Red", ((EditText) screen.findViewById(R.id.first_choice)).getText().toString());

        MySpinner types = screen.findViewById(R.id.spinner);
        for (int i = 0; i < types.getCount(); i++) {
            if (((StringWithTagAndImage) types.getItemAtPosition(i)).getString().equals("Dropdown")) types.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.questionText, "Pick a colour");
        screen.findViewById(R.id.create_new_choice).performClick();
        LinearLayout added = screen.findViewById(R.id.other_choices);
        type(added.getChildAt(added.getChildCount() - 1), R.id.choice_text, "Green");
        screen.findViewById(R.id.save_rearrangement_button).performClick();
        TestServer.waitUntil(screen::isFinishing);

        editor = followToEditor(screen);
        View card = card(editor, "1. Pick a colour");
        MySpinner preview = card.findViewById(Integer.parseInt(questions(form).getJSONObject(0).getString("id")));
        assertEquals(5, preview.getCount());
        JSONObject q = questions(form).getJSONObject(0);
        assertEquals("4", q.getString("question_type_id"));
        JSONArray choices = q.getJSONArray("question");
        Set<String> ids = new HashSet<>();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < choices.length(); i++) {
            ids.add(choices.getJSONObject(i).getString("id"));
            shown.append(choices.getJSONObject(i).getString("choice")).append(' ');
        }
        assertEquals("Red Blue Green Else ", shown.toString());
        assertEquals(4, ids.size());
    }

    static EditQuestionActivity openEdit(NewSurveyActivityWithoutScreen editor, String card) {
        questionMenu(editor, card, R.id.edit_question_menu);
        EditQuestionActivity screen = Robolectric.buildActivity(EditQuestionActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        TestServer.waitUntil(() -> ((LinearLayout) screen.findViewById(R.id.question_detail_layout)).getChildCount() > 0);
        return screen;
    }

    static NewSurveyActivityWithoutScreen save(EditQuestionActivity screen) {
        screen.findViewById(R.id.save_rearrangement_button).performClick();
        TestServer.waitUntil(screen::isFinishing);
        return followToEditor(screen);
    }

    @Test
    public void aTextBecomesYesOrNoAndARequiredContactStaysRequired() throws Exception {
        String form = newForm("Edit more");
        addQuestion(form, new JSONObject().put("qtype", 1).put("text", "Happy?"));
        addQuestion(form, new JSONObject().put("qtype", 11).put("text", "Reach you").put("isrequired", 1)
                .put("name_show", 1).put("name", "Name"));
        EditQuestionActivity screen = openEdit(openEditor(), "1. Happy?");
        MySpinner types = screen.findViewById(R.id.spinner);
        for (int i = 0; i < types.getCount(); i++) {
            if (((StringWithTagAndImage) types.getItemAtPosition(i)).getString().equals("Yes or No")) types.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        NewSurveyActivityWithoutScreen editor = save(screen);
        assertEquals(java.util.Arrays.asList("1. Happy?", "Yes", "No"), EditorTestSupport.texts(card(editor, "1. Happy?")));
        assertEquals("3", questions(form).getJSONObject(0).getJSONObject("question").getString("shape"));

        save(openEdit(editor, "2.* Reach you"));
        assertEquals("1", questions(form).getJSONObject(1).getString("isCompulsory"));
    }
}
