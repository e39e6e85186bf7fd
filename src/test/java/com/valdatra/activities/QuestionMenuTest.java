/*
 * Robolectric tests that drive the survey editor's per-question menu and the screens it opens:
 * copy, delete, edit and jump logic. Each test builds a form on TestServer with the
 * EditorTestSupport helpers, opens the editor, acts through its views, then checks both the
 * reloaded editor's card texts and what the server now stores. A save finishes the current screen,
 * so a test waits for isFinishing and then carries on with the editor that followToEditor returns;
 * the finished instance must not be used again. The static helpers are shared steps, and they read
 * Robolectric's global state: the latest dialog, the next started intent and the main looper.
 */
package com.valdatra.activities;

import static com.valdatra.TestServer.post;
import static com.valdatra.activities.EditorTestSupport.addQuestion;
import static com.valdatra.activities.EditorTestSupport.card;
import static com.valdatra.activities.EditorTestSupport.followToEditor;
import static com.valdatra.activities.EditorTestSupport.newForm;
import static com.valdatra.activities.EditorTestSupport.openEditor;
import static com.valdatra.activities.EditorTestSupport.questionMenu;
import static com.valdatra.activities.EditorTestSupport.questions;
import static com.valdatra.activities.EditorTestSupport.texts;
import static com.valdatra.activities.NewQuestionActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import com.valdatra.R;
import com.valdatra.TestServer;
import com.valdatra.models.StringWithTag;
import com.valdatra.models.StringWithTagAndImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionMenuTest {
    /**
     * Clicks the positive button of the newest dialog, so the step before it must have opened an
     * androidx AlertDialog; any other dialog class fails the cast.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the first text of each top-level card, in layout order. For example, a required
     * first question shows as "1.* Pick one" and an optional second as "2. The end". A child with
     * no text makes get(0) throw.
     */
    static List<String> firstTexts(NewSurveyActivityWithoutScreen editor) {
        ViewGroup parent = editor.findViewById(R.id.screen_question_parent_layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) out.add(texts(parent.getChildAt(i)).get(0));
        return out;
    }

    @Test
    public void copyAndDeleteThroughTheQuestionMenu() throws Exception {
        String form = newForm("Copy and delete");
        addQuestion(form, new JSONObject().put("qtype", 3).put("text", "Pick one").put("isrequired", 1).put("choices", new JSONArray()
                .put(new JSONObject().put("text", "Red")).put(new JSONObject().put("text", "Blue"))));
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "The end"));
        NewSurveyActivityWithoutScreen editor = openEditor();

        // Card labels are matched with their number and required mark, exactly as the editor shows
        // them.
        questionMenu(editor, "1.* Pick one", R.id.copy_question_menu);
        confirm();
        // The copy is saved before the editor closes, so the test waits for it to finish before
        // following to the new editor.
        TestServer.waitUntil(editor::isFinishing);
        // The old editor is finished from here on, and every later call uses the returned
        // instance.
        editor = followToEditor(editor);
        // The copy is appended as question 3 rather than placed next to its source, and it keeps
        // the required mark.
        assertEquals(Arrays.asList("1.* Pick one", "2. The end", "3.* Pick one"), firstTexts(editor));
        // The copy also carries both choices, in their order.
        assertEquals(Arrays.asList("3.* Pick one", "Red", "Blue"), texts(card(editor, "3.* Pick one")));

        questionMenu(editor, "1.* Pick one", R.id.delete_question_menu);
        confirm();
        TestServer.waitUntil(editor::isFinishing);
        editor = followToEditor(editor);
        // Deleting question 1 renumbers the rest, so the copy moves from 3 to 2.
        assertEquals(Arrays.asList("1. The end", "2.* Pick one"), firstTexts(editor));
        // Two questions remain on the server, so the delete went beyond the view.
        assertEquals(2, questions(form).length());
    }

    @Test
    public void aQuestionInAGroupIsDeleted() throws Exception {
        String form = newForm("Group delete");
        // Type 9 is used here as a group. The two questions that follow name its returned id in
        // gparent_qqid.
        String group = addQuestion(form, new JSONObject().put("qtype", 9).put("text", "About you"));
        addQuestion(form, new JSONObject().put("qtype", 1).put("text", "Your name").put("gparent_qqid", group));
        addQuestion(form, new JSONObject().put("qtype", 1).put("text", "Your town").put("gparent_qqid", group));
        NewSurveyActivityWithoutScreen editor = openEditor();
        // Group members are drawn inside the group's card under child_questions, not as top-level
        // cards.
        ViewGroup children = card(editor, "1. About you").findViewById(R.id.child_questions);
        // A member is deleted with its own delete button rather than through the card menu.
        children.getChildAt(0).findViewById(R.id.delete_question).performClick();
        confirm();
        TestServer.waitUntil(editor::isFinishing);
        editor = followToEditor(editor);
        // Only "Your town" is left, followed by the group's controls, and the group keeps the
        // number 1.
        assertEquals(Arrays.asList("1. About you", "Your town", "Edit", "Delete", "+ Add question to group"), texts(card(editor, "1. About you")));
        // The group plus its one remaining member make two stored questions.
        assertEquals(2, questions(form).length());
    }

    @Test
    public void aMultipleChoiceBecomesADropdownWithANewChoice() throws Exception {
        String form = newForm("Edit type");
        addQuestion(form, new JSONObject().put("qtype", 3).put("text", "Pick one").put("choices", new JSONArray()
                .put(new JSONObject().put("text", "Red").put("choice_other", 0))
                .put(new JSONObject().put("text", "Blue").put("choice_other", 0))
                .put(new JSONObject().put("text", "Else").put("choice_other", 1))));
        NewSurveyActivityWithoutScreen editor = openEditor();
        questionMenu(editor, "1. Pick one", R.id.edit_question_menu);
        // The menu only records an intent, so the test builds EditQuestionActivity from it by
        // hand.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        EditQuestionActivity screen = Robolectric.buildActivity(EditQuestionActivity.class, intent).setup().get();
        // The details load after setup, so the test waits until the first choice field exists.
        TestServer.waitUntil(() -> screen.findViewById(R.id.first_choice) != null);
        assertEquals("Pick one", ((EditText) screen.findViewById(R.id.questionText)).getText().toString());
        assertEquals("Red", ((EditText) screen.findViewById(R.id.first_choice)).getText().toString());

        MySpinner types = screen.findViewById(R.id.spinner);
        // The loop runs past a match, so if two entries share the label, the last one is selected.
        for (int i = 0; i < types.getCount(); i++) {
            if (((StringWithTagAndImage) types.getItemAtPosition(i)).getString().equals("Dropdown")) types.setSelection(i);
        }
        // Running the main looper lets the spinner's selection listener build the dropdown panel
        // before any typing.
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.questionText, "Pick a colour");
        screen.findViewById(R.id.create_new_choice).performClick();
        LinearLayout added = screen.findViewById(R.id.other_choices);
        // The row just created is the last child of other_choices.
        type(added.getChildAt(added.getChildCount() - 1), R.id.choice_text, "Green");
        screen.findViewById(R.id.save_rearrangement_button).performClick();
        TestServer.waitUntil(screen::isFinishing);

        editor = followToEditor(screen);
        View card = card(editor, "1. Pick a colour");
        // The preview spinner's view id is the question's server id parsed as an int.
        MySpinner preview = card.findViewById(Integer.parseInt(questions(form).getJSONObject(0).getString("id")));
        // Four stored choices give five preview entries.
        assertEquals(5, preview.getCount());
        JSONObject q = questions(form).getJSONObject(0);
        // The question was added with qtype 3 and now reads back as type id "4".
        assertEquals("4", q.getString("question_type_id"));
        JSONArray choices = q.getJSONArray("question");
        Set<String> ids = new HashSet<>();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < choices.length(); i++) {
            ids.add(choices.getJSONObject(i).getString("id"));
            shown.append(choices.getJSONObject(i).getString("choice")).append(' ');
        }
        // The new "Green" is stored before the other-choice "Else", not after it.
        assertEquals("Red Blue Green Else ", shown.toString());
        // The set drops duplicates, so four distinct ids mean every choice, including the new one,
        // has its own id.
        assertEquals(4, ids.size());
    }

    static EditQuestionActivity openEdit(NewSurveyActivityWithoutScreen editor, String card) {
        questionMenu(editor, card, R.id.edit_question_menu);
        EditQuestionActivity screen = Robolectric.buildActivity(EditQuestionActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        // A child in question_detail_layout shows that the loaded details have been drawn.
        TestServer.waitUntil(() -> ((LinearLayout) screen.findViewById(R.id.question_detail_layout)).getChildCount() > 0);
        return screen;
    }

    /**
     * Saves, waits for the screen to close and returns the editor opened after it. The screen
     * passed in is finished afterwards.
     */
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
        // A Yes or No card previews exactly two answers under its title.
        assertEquals(java.util.Arrays.asList("1. Happy?", "Yes", "No"), EditorTestSupport.texts(card(editor, "1. Happy?")));
        // The converted question is stored with shape "3".
        assertEquals("3", questions(form).getJSONObject(0).getJSONObject("question").getString("shape"));

        // The required contact question (type 11) is saved without changes and must keep
        // isCompulsory "1".
        save(openEdit(editor, "2.* Reach you"));
        assertEquals("1", questions(form).getJSONObject(1).getString("isCompulsory"));
    }

    /**
     * Selects the type whose label matches. The last match wins, and idling runs the listener that
     * builds that type's panel.
     */
    static void pickType(EditQuestionActivity screen, String label) {
        MySpinner types = screen.findViewById(R.id.spinner);
        for (int i = 0; i < types.getCount(); i++) {
            if (((StringWithTagAndImage) types.getItemAtPosition(i)).getString().equals(label)) types.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A save refused for its empty text keeps the loaded choices, and a row added in another
     * choice panel stays behind with that panel, so a later Multiple Choice saves as shown.
     */
    @Test
    public void aRefusedSaveThenAMultipleChoiceSaves() throws Exception {
        String form = newForm("Refused save");
        addQuestion(form, new JSONObject().put("qtype", 1).put("text", "Happy?"));
        EditQuestionActivity screen = openEdit(openEditor(), "1. Happy?");
        type(screen, R.id.questionText, "");
        // The empty text is refused, and the screen stays open because no wait or follow is done.
        screen.findViewById(R.id.save_rearrangement_button).performClick();
        assertEquals("Question Text cannot be empty", ShadowToast.getTextOfLatestToast());
        pickType(screen, "Checkbox");
        // This row is added to the checkbox panel, and the Multiple Choice save must not include
        // it.
        screen.findViewById(R.id.create_new_choice).performClick();
        pickType(screen, "Multiple Choice");
        type(screen, R.id.questionText, "Pick one");
        type(screen, R.id.first_choice, "Red");
        type(screen, R.id.second_choice, "Blue");
        save(screen);
        JSONArray choices = questions(form).getJSONObject(0).getJSONArray("question");
        // Two choices, not three, show that the checkbox row stayed behind.
        assertEquals(2, choices.length());
        assertEquals("Blue", choices.getJSONObject(1).getString("choice"));
    }

    static String labels(String form, int index) throws Exception {
        // The labels read back as one comma-joined string, for example "Bad,Poor,Fair,Good,Great"
        // for five labels.
        return questions(form).getJSONObject(index).getJSONObject("question").getString("labels");
    }

    /**
     * A refused save keeps a rating's loaded labels for a later panel, a star rating after Yes or No
     * is saved as a star, Yes or No sends only its own two labels (the loaded first two), and an NPS
     * panel built twice sends its two ends once.
     */
    @Test
    public void ratingLabelsStayTheirOwnAcrossTypeChanges() throws Exception {
        String form = newForm("Rating labels");
        addQuestion(form, new JSONObject().put("qtype", 5).put("text", "Rate us").put("is_nps", 0).put("shape", 0).put("scale", 5)
                .put("labels", new JSONArray().put("Bad").put("Poor").put("Fair").put("Good").put("Great")));
        addQuestion(form, new JSONObject().put("qtype", 5).put("text", "Recommend us?").put("is_nps", 1).put("scale2", 11)
                .put("labels2", new JSONArray().put("Never").put("Surely")));
        // The NPS labels are read before any edit so they can be compared after the panel is
        // rebuilt.
        String npsLabels = labels(form, 1);
        EditQuestionActivity screen = openEdit(openEditor(), "1. Rate us");
        pickType(screen, "Yes or No");
        type(screen, R.id.questionText, "");
        // This save is refused for the empty text, and the loaded labels must survive it.
        screen.findViewById(R.id.save_rearrangement_button).performClick();
        pickType(screen, "Star Rating");
        type(screen, R.id.questionText, "Rate us");
        NewSurveyActivityWithoutScreen editor = save(screen);
        assertEquals("Bad,Poor,Fair,Good,Great", labels(form, 0));
        // Shape "0" is the star shape this question was created with.
        assertEquals("0", questions(form).getJSONObject(0).getJSONObject("question").getString("shape"));

        screen = openEdit(editor, "1. Rate us");
        pickType(screen, "Yes or No");
        editor = save(screen);
        // Yes or No sends just the first two loaded labels.
        assertEquals("Bad,Poor", labels(form, 0));

        screen = openEdit(editor, "2. Recommend us?");
        // Passing through Short Text makes the NPS panel get built a second time.
        pickType(screen, "Short Text");
        pickType(screen, "NPS");
        save(screen);
        assertEquals(npsLabels, labels(form, 1));
    }

    /** A question that cannot be loaded is reported after one call and closes the screen, so no save overwrites it. */
    @Test
    public void aQuestionThatCannotBeLoadedClosesTheScreen() throws Exception {
        String form = newForm("Unreachable question");
        addQuestion(form, new JSONObject().put("qtype", 1).put("text", "Happy?"));
        NewSurveyActivityWithoutScreen editor = openEditor();
        questionMenu(editor, "1. Happy?", R.id.edit_question_menu);
        ActivityController<EditQuestionActivity> screen = Robolectric.buildActivity(EditQuestionActivity.class, shadowOf(editor).getNextStartedActivity());
        // setup runs while editQuestionGetDetails refuses once, so the screen's only detail
        // request fails.
        TestServer.refusedOnce("editQuestionGetDetails", screen::setup);
        // The screen closes rather than staying open with nothing loaded.
        assertTrue(screen.get().isFinishing());
    }

    static AddDependencyActivity openJumpLogic(NewSurveyActivityWithoutScreen editor, String card) {
        questionMenu(editor, card, R.id.jump_logic_menu);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        AddDependencyActivity screen = Robolectric.buildActivity(AddDependencyActivity.class, intent).setup().get();
        // Runs work posted during setup so the spinners are filled before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Selects the first item whose toString matches and idles so its listeners run. It throws
     * AssertionError naming the text when nothing matches.
     */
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
        // Expects a selected StringWithTag item. With no selection the call throws.
        return ((StringWithTag) ((Spinner) screen.findViewById(spinnerId)).getSelectedItem()).string;
    }

    @Test
    public void aTextConditionTakesTextAgainAfterARating() throws Exception {
        String form = newForm("Jump answer box");
        addQuestion(form, new JSONObject().put("qtype", 1).put("text", "Your name"));
        addQuestion(form, new JSONObject().put("qtype", 5).put("text", "Rate us").put("is_nps", 0).put("scale", 5).put("shape", 2));
        AddDependencyActivity screen = openJumpLogic(openEditor(), "2. Rate us");
        screen.findViewById(R.id.add_first_condition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText answer = screen.findViewById(R.id.edittext_answer);
        // The input type is recorded before any question is picked, for comparison after switching
        // away and back.
        int text = answer.getInputType();
        select(screen, R.id.spinner_question, "Rate us");
        select(screen, R.id.spinner_question, "Your name");
        // Leaving the rating question must restore the text input type it replaced.
        assertEquals(text, answer.getInputType());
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
        // With nothing saved yet, delete only shows a toast.
        assertEquals("There is no jump logic to delete.", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.add_first_condition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new condition starts on the form's first question.
        assertEquals("Your name", selected(screen, R.id.spinner_question));
        screen.findViewById(R.id.save_rearrangement_button).performClick();
        // Saving a condition with an empty compare text is refused.
        assertEquals("Please enter some text to compare", ShadowToast.getTextOfLatestToast());
        select(screen, R.id.spinner_question, "Pick one");
        select(screen, R.id.spinner_answer, "Blue");
        // "Last" in else_move_to_question_condition is what gets stored as then_qqid below.
        select(screen, R.id.else_move_to_question_condition, "Last");
        // "Middle" in R.id.spinner is what gets stored as else_qqid below.
        select(screen, R.id.spinner, "Middle");
        screen.findViewById(R.id.save_jump_condition_image).performClick();
        TestServer.waitUntil(screen::isFinishing);
        editor = followToEditor(screen);

        // Skip logic comes back keyed by the id of the question that owns it.
        JSONObject logic = post("getSkipLogic/v2", new JSONObject().put("surveyform_id", form)).getJSONObject("data").getJSONObject(pick);
        assertEquals(middle, logic.getString("else_qqid"));
        JSONObject rule = logic.getJSONArray("case").getJSONObject(0);
        assertEquals(last, rule.getString("then_qqid"));
        JSONObject condition = rule.getJSONArray("conditions").getJSONObject(0);
        assertEquals(pick, condition.getString("qqid"));
        // set_value holds the server id of the second choice, "Blue", not its text.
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
        // Once the logic is deleted, data is no longer a JSON object.
        assertFalse(post("getSkipLogic/v2", new JSONObject().put("surveyform_id", form)).get("data") instanceof JSONObject);
    }
}
