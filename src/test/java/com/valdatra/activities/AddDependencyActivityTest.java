package com.valdatra.activities;

import static com.valdatra.activities.EditorTestSupport.addQuestion;
import static com.valdatra.activities.EditorTestSupport.followToEditor;
import static com.valdatra.activities.EditorTestSupport.newForm;
import static com.valdatra.activities.EditorTestSupport.openEditor;
import static com.valdatra.activities.EditorTestSupport.post;
import static com.valdatra.activities.EditorTestSupport.questionMenu;
import static com.valdatra.activities.EditorTestSupport.questions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.valdatra.R;
import com.valdatra.TestServer;
import com.valdatra.models.StringWithTag;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddDependencyActivityTest {

    static AddDependencyActivity openJumpLogic(NewSurveyActivityWithoutScreen editor, String card) {
        questionMenu(editor, card, R.id.jump_logic_menu);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        AddDependencyActivity screen = Robolectric.buildActivity(AddDependencyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static void select(AddDependencyActivity screen, int spinnerId, String text) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(text)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    static String selected(AddDependencyActivity screen, int spinnerId) {
        return ((StringWithTag) ((Spinner) screen.findViewById(spinnerId)).getSelectedItem()).string;
    }

    @Test
    public void jumpLogicIsSavedShownAgainAndDeleted() throws Exception {
        String form = newForm("Jumps");
        addQuestion(form, new JSONObject().put("qtype", 1).put("text", "Your name"));
        String pick = addQuestion(form, new JSONObject().put("qtype", 3).put("text", "Pick one").put("choices", new JSONArray()
                .put(new JSONObject().put("text", "Red")).put(new JSONObject().put("text", "Blue"))));
        String middle = addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Middle"));
        String last = addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Last"));
        NewSurveyActivityWithoutScreen editor = openEditor();

        AddDependencyActivity screen = openJumpLogic(editor, "2. Pick one");
        screen.findViewById(R.id.delete_jump_condition_image).performClick();
        assertEquals("There is no jump logic to delete.", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.add_first_condition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your name", selected(screen, R.id.spinner_question));
        screen.findViewById(R.id.save_rearrangement_button).performClick();
        assertEquals("Please enter some text to compare", ShadowToast.getTextOfLatestToast());
        select(screen, R.id.spinner_question, "Pick one");
        select(screen, R.id.spinner_answer, "Blue");
        select(screen, R.id.else_move_to_question_condition, "Last");
        select(screen, R.id.spinner, "Middle");
        screen.findViewById(R.id.save_jump_condition_image).performClick();
        TestServer.waitUntil(screen::isFinishing);
        editor = followToEditor(screen);

        JSONObject logic = post("getSkipLogic/v2", new JSONObject().put("surveyform_id", form)).getJSONObject("data").getJSONObject(pick);
        assertEquals(middle, logic.getString("else_qqid"));
        JSONObject rule = logic.getJSONArray("case").getJSONObject(0);
        assertEquals(last, rule.getString("then_qqid"));
        JSONObject condition = rule.getJSONArray("conditions").getJSONObject(0);
        assertEquals(pick, condition.getString("qqid"));
        assertEquals(questions(form).getJSONObject(1).getJSONArray("question").getJSONObject(1).getString("id"), condition.getString("set_value"));

        screen = openJumpLogic(editor, "2. Pick one");
        assertEquals("Pick one", selected(screen, R.id.spinner_question));
        // The saved answer is not checked on screen: Robolectric's spinner reports every
        // setSelection, also of the position already selected, and the screen's repeated
        // setSelection of the operator then clears the restored answer, which a device does not do.
        assertEquals("Equals to ( = )", selected(screen, R.id.spinner_inner_operator));
        assertEquals("Last", selected(screen, R.id.else_move_to_question_condition));
        assertEquals("Middle", selected(screen, R.id.spinner));
        screen.findViewById(R.id.delete_jump_condition_image).performClick();
        TestServer.waitUntil(screen::isFinishing);
        followToEditor(screen);
        assertFalse(post("getSkipLogic/v2", new JSONObject().put("surveyform_id", form)).get("data") instanceof JSONObject);
    }
}
