package com.valdatra.activities;

import static com.valdatra.activities.EditorTestSupport.addQuestion;
import static com.valdatra.activities.EditorTestSupport.followToEditor;
import static com.valdatra.activities.EditorTestSupport.form;
import static com.valdatra.activities.EditorTestSupport.newForm;
import static com.valdatra.activities.EditorTestSupport.openEditor;
import static com.valdatra.activities.NewQuestionActivityTest.type;
import static com.valdatra.activities.NewQuestionPagesTest.png;
import static com.valdatra.activities.QuestionMenuTest.firstTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valdatra.R;
import com.valdatra.TestServer;
import com.valdatra.adapters.RecyclerListAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SurveySettingsTest {

    /** Opens the survey menu, taps an item and builds the screen it starts. */
    static <T extends Activity> T surveyMenu(NewSurveyActivityWithoutScreen editor, int item, Class<T> screen) {
        editor.findViewById(R.id.survey_setting_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment");
        sheet.getView().findViewById(item).performClick();
        return Robolectric.buildActivity(screen, shadowOf(editor).getNextStartedActivity()).setup().get();
    }

    static <T extends Activity> T button(NewSurveyActivityWithoutScreen editor, int id, Class<T> screen) {
        editor.findViewById(id).performClick();
        return Robolectric.buildActivity(screen, shadowOf(editor).getNextStartedActivity()).setup().get();
    }

    @Test
    public void questionsAreRearranged() throws Exception {
        String form = newForm("Order");
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "First"));
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Second"));
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Third"));
        RearrangeQuestion screen = surveyMenu(openEditor(), R.id.rearrange_menu, RearrangeQuestion.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder third = list.findViewHolderForAdapterPosition(2);
        third.itemView.findViewById(R.id.handle).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The drag's moves reach the adapter as the touch helper reports them.
        ((RecyclerListAdapter) list.getAdapter()).onItemMove(2, 1);
        ((RecyclerListAdapter) list.getAdapter()).onItemMove(1, 0);
        screen.findViewById(R.id.save_rearrangement_button).performClick();
        TestServer.waitUntil(screen::isFinishing);
        assertEquals(Arrays.asList("1. Third", "2. First", "3. Second"), firstTexts(followToEditor(screen)));
    }

    @Test
    public void nameAndLogoAreChangedAndTheLogoRemoved() throws Exception {
        String form = newForm("Old name");
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Hello"));
        NewSurveyActivityWithoutScreen editor = openEditor();
        SurveySettingNameActivity name = button(editor, R.id.change_name_button, SurveySettingNameActivity.class);
        assertEquals("Old name", ((TextView) name.findViewById(R.id.survey_name_input)).getText().toString());
        type(name, R.id.survey_name_input, "");
        name.findViewById(R.id.save_rearrangement_button).performClick();
        assertEquals("Survey name cannot be empty", ShadowToast.getTextOfLatestToast());
        type(name, R.id.survey_name_input, "New name");
        type(name, R.id.survey_description_input, "Now described");
        name.findViewById(R.id.save_rearrangement_button).performClick();
        TestServer.waitUntil(name::isFinishing);
        editor = followToEditor(name);
        assertEquals("New name", ((TextView) editor.findViewById(R.id.survey_name)).getText().toString());
        assertEquals("Now described", ((TextView) editor.findViewById(R.id.survey_description)).getText().toString());

        SurveySettingLogoActivity logo = button(editor, R.id.change_logo_button, SurveySettingLogoActivity.class);
        logo.findViewById(R.id.choose_logo).performClick();
        Intent picker = shadowOf(logo).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/9");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(logo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        TestServer.waitUntil(logo::isFinishing);
        editor = followToEditor(logo);
        assertTrue(form(form).getJSONObject("surveyform").getString("logo").startsWith("uploads/surveyform/"));

        logo = button(editor, R.id.change_logo_button, SurveySettingLogoActivity.class);
        logo.findViewById(R.id.remove_logo).performClick();
        TestServer.waitUntil(logo::isFinishing);
        followToEditor(logo);
        assertEquals("", form(form).getJSONObject("surveyform").getString("logo"));
    }

    @Test
    public void theAnalyticsSwitchIsSavedAndShownFromTheServer() throws Exception {
        String form = newForm("Analytics");
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Hello"));
        SurveyIntegrationsActivity screen = surveyMenu(openEditor(), R.id.integrations_menu, SurveyIntegrationsActivity.class);
        Switch ga = screen.findViewById(R.id.google_analytics_switch);
        assertFalse(ga.isChecked());
        screen.findViewById(R.id.google_analytics_switch_layout).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        code.findViewById(R.id.submit).performClick();
        assertEquals("Google Analytics Code cannot be empty", ShadowToast.getTextOfLatestToast());
        ((TextView) code.findViewById(R.id.kiosk_pin_input)).setText("UA-1234-5");
        code.findViewById(R.id.submit).performClick();
        TestServer.waitUntil(ga::isChecked);
        assertEquals("1", form(form).getJSONObject("surveyform").getString("ga_status"));

        screen = surveyMenu(openEditor(), R.id.integrations_menu, SurveyIntegrationsActivity.class);
        Switch shown = screen.findViewById(R.id.google_analytics_switch);
        assertTrue(shown.isChecked());
        screen.findViewById(R.id.google_analytics_switch_layout).performClick();
        TestServer.waitUntil(() -> !shown.isChecked());
        assertEquals("0", form(form).getJSONObject("surveyform").getString("ga_status"));
    }
}
