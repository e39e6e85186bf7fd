/*
 * Robolectric tests of the survey editor and its settings screens, backed by forms built on
 * TestServer with the EditorTestSupport helpers. A test creates a form and its questions through
 * server posts and opens NewSurveyActivityWithoutScreen. It then taps a menu item or button,
 * builds the child screen from the intent that tap recorded, and after that screen finishes either
 * follows back to the editor or reads the form from the server to check what was saved. The
 * dashboard tests check that editing a form, creating a blank one and copying a template each end
 * in the editor, with survey_form_id_new holding that form's id.
 */
package com.valdatra.activities;

import static com.valdatra.TestServer.post;
import static com.valdatra.activities.EditorTestSupport.USER;
import static com.valdatra.activities.EditorTestSupport.addQuestion;
import static com.valdatra.activities.EditorTestSupport.card;
import static com.valdatra.activities.EditorTestSupport.followToEditor;
import static com.valdatra.activities.EditorTestSupport.form;
import static com.valdatra.activities.EditorTestSupport.newForm;
import static com.valdatra.activities.EditorTestSupport.openEditor;
import static com.valdatra.activities.EditorTestSupport.questions;
import static com.valdatra.activities.EditorTestSupport.sheetItem;
import static com.valdatra.activities.EditorTestSupport.texts;
import static com.valdatra.activities.NewQuestionActivityTest.png;
import static com.valdatra.activities.NewQuestionActivityTest.type;
import static com.valdatra.activities.QuestionMenuTest.firstTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.valdatra.R;
import com.valdatra.TestServer;
import com.valdatra.adapters.RecyclerListAdapter;
import com.valdatra.utilities.StoredSharedpreferences;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveyEditorTest {
    static JSONArray choices(String... texts) throws Exception {
        // Builds the array of choice objects that a question post takes; for example, choices("A",
        // "B") gives [{"text":"A"},{"text":"B"}].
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
        // Questions are added in order, so the two rankings become the first and third cards with
        // the required thumbs question between them.
        addQuestion(form, new JSONObject().put("qtype", 6).put("text", "Order these").put("choices", choices("A", "B")));
        addQuestion(form, new JSONObject().put("qtype", 5).put("text", "Thumbs").put("is_nps", 0).put("scale", 2).put("shape", 3)
                .put("labels", new JSONArray().put("Up").put("Down")).put("isrequired", 1));
        addQuestion(form, new JSONObject().put("qtype", 6).put("text", "And these").put("choices", choices("C", "D")));
        NewSurveyActivityWithoutScreen editor = openEditor();

        assertEquals("Shown form", ((TextView) editor.findViewById(R.id.survey_name)).getText().toString());
        assertEquals("All parts", ((TextView) editor.findViewById(R.id.survey_description)).getText().toString());
        ViewGroup parent = editor.findViewById(R.id.screen_question_parent_layout);
        // Five children: the welcome page, three question cards and the thank-you page, so indexes
        // 0, 2 and 4 are the welcome page, the thumbs question and the thank-you page.
        assertEquals(5, parent.getChildCount());
        assertEquals(Arrays.asList("Welcome page", "Hi there"), texts(parent.getChildAt(0)));
        // The number comes from the card's position, and the "*" appears on the question posted
        // with isrequired 1.
        assertEquals(Arrays.asList("2.* Thumbs", "Up", "Down"), texts(parent.getChildAt(2)));
        assertEquals(Arrays.asList("Thank-you page", "Bye now"), texts(parent.getChildAt(4)));

        // Idling lets each ranking's RecyclerView lay out its rows;
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (String ranking : new String[]{"1. Order these", "3. And these"}) {
            RecyclerView list = card(editor, ranking).findViewById(R.id.recyclerView);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            long now = SystemClock.uptimeMillis();
            // A press on the handle starts the drag, shown by a light grey row. The release goes
            // to the list, and half a second later the row is white again. Both rankings are
            // checked because each card has its own list.
            row.itemView.findViewById(R.id.handle).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertEquals(ranking + " drags", Color.LTGRAY, ((ColorDrawable) row.itemView.getBackground()).getColor());
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(ranking + " is let go", Color.WHITE, ((ColorDrawable) row.itemView.getBackground()).getColor());
        }
    }

    @Test
    public void aFormTheServerRefusesClosesTheLoadingDialog() throws Exception {
        newForm("Refused");
        // Points survey_form_id_new at an id with no form on the server; the test passes only if
        // the loading dialog closes after the server refuses the form.
        StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication()).putString("survey_form_id_new", "999999");
        NewSurveyActivityWithoutScreen editor = Robolectric.buildActivity(NewSurveyActivityWithoutScreen.class).setup().get();
        TestServer.waitUntil(() -> !editor.progressDialogGlobal.isShowing());
    }

    /** Opens the survey menu, taps an item and builds the screen it starts. */
    static <T extends Activity> T surveyMenu(NewSurveyActivityWithoutScreen editor, int item, Class<T> screen) {
        // The settings button opens the sheet, and sheetItem taps the entry. Building the screen
        // from the recorded intent passes it the extras the editor set.
        editor.findViewById(R.id.survey_setting_button).performClick();
        sheetItem(editor, item);
        return Robolectric.buildActivity(screen, shadowOf(editor).getNextStartedActivity()).setup().get();
    }

    static <T extends Activity> T button(NewSurveyActivityWithoutScreen editor, int id, Class<T> screen) {
        // Works like surveyMenu for screens opened by a button directly on the editor.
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
        // The press on the third row's handle begins the drag, and the two onItemMove calls carry
        // the row up one place at a time, from 2 to 1 and then from 1 to 0, so Third ends first
        // and the others move down.
        third.itemView.findViewById(R.id.handle).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The drag's moves reach the adapter as the touch helper reports them.
        ((RecyclerListAdapter) list.getAdapter()).onItemMove(2, 1);
        ((RecyclerListAdapter) list.getAdapter()).onItemMove(1, 0);
        screen.findViewById(R.id.save_rearrangement_button).performClick();
        TestServer.waitUntil(screen::isFinishing);
        // followToEditor rebuilds the editor after the screen finishes, and firstTexts reads each
        // card's first text, so this shows the order that was saved.
        assertEquals(Arrays.asList("1. Third", "2. First", "3. Second"), firstTexts(followToEditor(screen)));
    }

    @Test
    public void nameAndLogoAreChangedAndTheLogoRemoved() throws Exception {
        String form = newForm("Old name");
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Hello"));
        NewSurveyActivityWithoutScreen editor = openEditor();
        SurveySettingNameActivity name = button(editor, R.id.change_name_button, SurveySettingNameActivity.class);
        assertEquals("Old name", ((TextView) name.findViewById(R.id.survey_name_input)).getText().toString());
        // An empty name is refused with a toast, and the screen stays open until a valid name is
        // saved.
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
        // choose_logo starts a picker for a result. Registering a PNG stream under a content URI
        // lets the screen read the picked image when the result comes back, and it uploads the
        // image and then finishes.
        Intent picker = shadowOf(logo).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/9");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(logo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        TestServer.waitUntil(logo::isFinishing);
        editor = followToEditor(logo);
        // The server stores the uploaded logo under uploads/surveyform/.
        assertTrue(form(form).getJSONObject("surveyform").getString("logo").startsWith("uploads/surveyform/"));

        logo = button(editor, R.id.change_logo_button, SurveySettingLogoActivity.class);
        logo.findViewById(R.id.remove_logo).performClick();
        TestServer.waitUntil(logo::isFinishing);
        followToEditor(logo);
        // Removing the logo leaves an empty logo path on the server.
        assertEquals("", form(form).getJSONObject("surveyform").getString("logo"));
    }

    @Test
    public void theAnalyticsSwitchIsSavedAndShownFromTheServer() throws Exception {
        String form = newForm("Analytics");
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Hello"));
        NewSurveyActivityWithoutScreen editor = openEditor();
        SurveyIntegrationsActivity screen = surveyMenu(editor, R.id.integrations_menu, SurveyIntegrationsActivity.class);
        Switch ga = screen.findViewById(R.id.google_analytics_switch);
        // A new form starts with analytics off.
        assertFalse(ga.isChecked());
        // Turning the switch on opens a dialog that asks for the code, and an empty code is
        // refused with a toast.
        screen.findViewById(R.id.google_analytics_switch_layout).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        code.findViewById(R.id.submit).performClick();
        assertEquals("Google Analytics Code cannot be empty", ShadowToast.getTextOfLatestToast());
        ((TextView) code.findViewById(R.id.kiosk_pin_input)).setText("UA-1234-5");
        code.findViewById(R.id.submit).performClick();
        // The switch turns on only after the server accepts the code, and the form's ga_status
        // becomes "1".
        TestServer.waitUntil(ga::isChecked);
        assertEquals("1", form(form).getJSONObject("surveyform").getString("ga_status"));

        // Back in the same editor, which does not load the form again.
        screen = surveyMenu(editor, R.id.integrations_menu, SurveyIntegrationsActivity.class);
        Switch shown = screen.findViewById(R.id.google_analytics_switch);
        assertTrue(shown.isChecked());
        // Tapping the switch while it is on turns it off without the dialog and sets ga_status to
        // "0".
        screen.findViewById(R.id.google_analytics_switch_layout).performClick();
        TestServer.waitUntil(() -> !shown.isChecked());
        assertEquals("0", form(form).getJSONObject("surveyform").getString("ga_status"));
    }

    /** A form the editor could not load and store still shows a change the server made. */
    @Test
    public void theAnalyticsSwitchFollowsTheServerWithoutAStoredForm() throws Exception {
        String form = newForm("Not stored");
        // An empty survey_forms means the screen has no stored copy of the form and gets the form
        // id only from its intent.
        StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication()).putString("survey_forms", "");
        SurveyIntegrationsActivity screen = Robolectric.buildActivity(SurveyIntegrationsActivity.class,
                new Intent().putExtra("survey_form_id", form)).setup().get();
        screen.findViewById(R.id.google_analytics_switch_layout).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.kiosk_pin_input)).setText("UA-1234-5");
        code.findViewById(R.id.submit).performClick();
        // The "Success" toast marks the server's reply, after which the switch must show the new
        // state.
        TestServer.waitUntil(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((Switch) screen.findViewById(R.id.google_analytics_switch)).isChecked());
    }

    static String editedForm(Dashboard_New dashboard) {
        // Takes the next started intent, requires it to open the editor, and returns the form id
        // stored in survey_form_id_new, from which the editor loads.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NewSurveyActivityWithoutScreen.class.getName(), next.getComponent().getClassName());
        return StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication()).getString("survey_form_id_new");
    }

    static void menu(Dashboard_New dashboard, String entry) {
        // The key order of menuEntries gives the menu positions, so indexOf turns a label into a
        // clickMenuItem index.
        shadowOf(dashboard).clickMenuItem(new ArrayList<>(dashboard.menuEntries.keySet()).indexOf(entry));
    }

    @Test
    public void aFormOpensInTheEditor() throws Exception {
        String name = "Edit me " + System.nanoTime();
        String id = newForm(name);
        Dashboard_New dashboard = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        ListView forms = dashboard.findViewById(R.id.form_list);
        // Waits until the list has rows and the form's row is present, since the dashboard loads
        // its forms asynchronously.
        TestServer.waitUntil(() -> forms.getAdapter().getCount() > 0 && row(forms, name) != null);
        // getTouchables collects the row's touchable views, and only the one labelled "Edit" is
        // clicked.
        for (View b : row(forms, name).getTouchables()) {
            if (b instanceof Button && ((Button) b).getText().toString().equals("Edit")) b.performClick();
        }
        assertEquals(id, editedForm(dashboard));
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Checks the root before its children, depth first, and returns the first view of the
        // given type, or null.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static View row(ListView forms, String name) {
        // Returns the first row whose form_name text equals the name, or null when there is none.
        for (int i = 0; i < forms.getAdapter().getCount(); i++) {
            View row = forms.getAdapter().getView(i, null, forms);
            if (((TextView) row.findViewById(R.id.form_name)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    @Test
    public void aBlankFormByNameAndACopiedTemplateOpenInTheEditor() throws Exception {
        newForm("Any");
        Dashboard_New dashboard = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        menu(dashboard, "New survey");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The typed text goes into the first EditText found in the dialog.
        find(ask.getWindow().getDecorView(), EditText.class).setText("Blank one");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server creates the form before the editor starts, so the test waits for the intent.
        TestServer.waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        String blank = editedForm(dashboard);
        assertEquals("Blank one", form(blank).getJSONObject("surveyform").getString("name"));
        // A blank form has no questions.
        assertEquals(0, questions(blank).length());

        menu(dashboard, "New survey from a template");
        // The template list is a new dialog, so the test waits until the latest dialog is no
        // longer ask and is showing.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        // Templates load asynchronously, so the test waits for rows before reading the first one.
        TestServer.waitUntil(() -> list.getChildCount() > 0);
        assertEquals("Customer Feedback", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).performClick();
        TestServer.waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        String copy = editedForm(dashboard);
        assertEquals("Customer Feedback", form(copy).getJSONObject("surveyform").getString("name"));
        // The copy belongs to the test account USER and carries all five template questions.
        assertEquals(USER, form(copy).getJSONObject("surveyform").getString("user_id"));
        assertEquals(5, questions(copy).length());
    }
}
