/*
 * Tests adding each kind of question and page through the editor's question screen against the
 * local stub server. Each test makes its own form with newForm, mostly seeding one question so the
 * new one is numbered 2. openAdd taps the editor's add button and builds the screen from the
 * started intent, pick chooses a type and type fills fields. save taps save, waits for the screen
 * to finish and opens the editor that was started again. Assertions read both the reloaded
 * editor's card texts and the form read back from the server, and the picture tests answer the
 * image chooser's activity result with a small PNG from png.
 */
package com.valdatra.activities;

import static com.valdatra.activities.EditorTestSupport.addQuestion;
import static com.valdatra.activities.EditorTestSupport.card;
import static com.valdatra.activities.EditorTestSupport.followToEditor;
import static com.valdatra.activities.EditorTestSupport.form;
import static com.valdatra.activities.EditorTestSupport.newForm;
import static com.valdatra.activities.EditorTestSupport.openEditor;
import static com.valdatra.activities.EditorTestSupport.questions;
import static com.valdatra.activities.EditorTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import com.valdatra.R;
import com.valdatra.TestServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewQuestionActivityTest {
    /** The editor's "Add question" opens the type picker's screen, as the user reaches it. */
    static NewQuestionActivity openAdd(NewSurveyActivityWithoutScreen editor) {
        editor.findViewById(R.id.add_question_button).performClick();
        // The click only records the intent; building the screen from it hands over the extras the
        // editor put in.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        NewQuestionActivity screen = Robolectric.buildActivity(NewQuestionActivity.class, intent).setup().get();
        // Whatever the screen loads first has arrived once no progress dialog is up.
        TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return screen;
    }

    static void pick(NewQuestionActivity screen, String label) {
        MySpinner spinner = screen.findViewById(R.id.spinner);
        // Matches an entry by its toString or, failing that, by its StringWithTagAndImage text;
        // the cast is reached only when toString differs, so an entry of another class there
        // throws. Idling after the selection lets its listener run before fields are filled.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label) || ((com.valdatra.models.StringWithTagAndImage) spinner.getItemAtPosition(i)).getString().equals(label)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no type " + label);
    }

    static void type(android.app.Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    /**
     * Finds the first view with the id under root and sets its text; the cast fails if it is not
     * an EditText. Passing a row as root reaches a field whose id repeats in several rows, as with
     * the added choice below.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Saving goes through the server, so the wait ends when the screen finishes; followToEditor
     * then requires that the editor was started and opens a fresh one loaded from the server.
     */
    static NewSurveyActivityWithoutScreen save(NewQuestionActivity screen) {
        screen.findViewById(R.id.save_rearrangement_button).performClick();
        TestServer.waitUntil(screen::isFinishing);
        return followToEditor(screen);
    }

    @Test
    public void choiceQuestionsAreAddedAndShown() throws Exception {
        String form = newForm("Choices");
        // A first question, so the one added here is numbered 2 in the editor's cards.
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Hello"));
        NewQuestionActivity screen = openAdd(openEditor());
        pick(screen, "Checkbox");
        type(screen, R.id.questionText, "Which fruits?");
        View detail = screen.findViewById(R.id.question_detail_layout);
        type(detail, R.id.first_choice, "Apple");
        type(detail, R.id.second_choice, "Pear");
        // Adds a third, empty choice row; saving with it empty is refused with a toast and leaves
        // the screen open, so its field can be filled below. The row is the first child of
        // other_choices.
        detail.findViewById(R.id.create_new_choice).performClick();
        screen.findViewById(R.id.save_rearrangement_button).performClick();
        assertEquals("Choice cannot be empty", ShadowToast.getTextOfLatestToast());
        LinearLayout added = detail.findViewById(R.id.other_choices);
        type(added.getChildAt(0), R.id.choice_text, "Plum");

        NewSurveyActivityWithoutScreen editor = save(screen);
        assertEquals(java.util.Arrays.asList("2. Which fruits?", "Apple", "Pear", "Plum"), texts(card(editor, "2. Which fruits?")));
        JSONArray q = questions(form);
        // The second stored question carries type id "2" for the checkbox type picked above.
        assertEquals("2", q.getJSONObject(1).getString("question_type_id"));
    }

    @Test
    public void multipleChoiceIsTheDefaultAndItsEmptyFieldsGiveMessages() throws Exception {
        String form = newForm("Default type");
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Hello"));
        NewQuestionActivity screen = openAdd(openEditor());
        View detail = screen.findViewById(R.id.question_detail_layout);
        // Without any pick the screen already shows the choice fields of the default type.
        assertTrue(detail.findViewById(R.id.first_choice) != null);
        // Each tap of the tick reports only the first empty field, in the order first choice,
        // second choice, question text, so the fields are filled one per tap.
        screen.findViewById(R.id.save_question_tick).performClick();
        assertEquals("First Choice cannot be empty", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.first_choice, "Yes");
        screen.findViewById(R.id.save_question_tick).performClick();
        assertEquals("Second Choice cannot be empty", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.second_choice, "No");
        screen.findViewById(R.id.save_question_tick).performClick();
        assertEquals("Question Text cannot be empty", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.questionText, "Did you enjoy it?");
        ((android.widget.CheckBox) detail.findViewById(R.id.checkbox_other_question)).setChecked(true);
        // Ticking other with its text adds a third shown option, "Partly", after the two choices.
        type(detail, R.id.other_question_choice_text, "Partly");

        NewSurveyActivityWithoutScreen editor = save(screen);
        assertEquals(java.util.Arrays.asList("2. Did you enjoy it?", "Yes", "No", "Partly"), texts(card(editor, "2. Did you enjoy it?")));
    }

    @Test
    public void textQuestionsKeepTheirRules() throws Exception {
        String form = newForm("Texts");
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Hello"));
        NewQuestionActivity screen = openAdd(openEditor());
        pick(screen, "Number");
        type(screen, R.id.questionText, "Your age");
        View detail = screen.findViewById(R.id.question_detail_layout);
        type(detail, R.id.maximum_length, "3");
        ((android.widget.Switch) detail.findViewById(R.id.checkbox_required)).setChecked(true);

        NewSurveyActivityWithoutScreen editor = save(screen);
        // The required switch shows in the number as "2.*"; the card's first option is an input
        // field for the answer.
        View card = card(editor, "2.* Your age");
        assertTrue(((ViewGroup) card.findViewById(R.id.choice_options)).getChildAt(0) instanceof EditText);
        // The stored rules: a limit of "3" characters, small letters "0" and numbers "1", as kept
        // for the number type.
        JSONObject rules = questions(form).getJSONObject(1).getJSONObject("question");
        assertEquals("3", rules.getString("response_characters_limit"));
        assertEquals("0", rules.getString("response_small_letters_allowed"));
        assertEquals("1", rules.getString("response_numbers_allowed"));
    }

    @Test
    public void ratingsKeepTheirShapeAndLabelsAfterOtherTypesWereTried() throws Exception {
        String form = newForm("Ratings");
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Hello"));
        NewQuestionActivity screen = openAdd(openEditor());
        // Trying one type and then another before saving checks that the first type's settings do
        // not leak into the saved question.
        pick(screen, "Star Rating");
        pick(screen, "Yes or No");
        type(screen, R.id.questionText, "Would you come back?");
        NewSurveyActivityWithoutScreen editor = save(screen);
        assertEquals(java.util.Arrays.asList("2. Would you come back?", "Yes", "No"), texts(card(editor, "2. Would you come back?")));

        screen = openAdd(editor);
        pick(screen, "NPS");
        pick(screen, "Smiley");
        pick(screen, "NPS");
        type(screen, R.id.questionText, "Recommend us?");
        View detail = screen.findViewById(R.id.question_detail_layout);
        type(detail, R.id.min_val_text, "Never");
        type(detail, R.id.start_button_label, "Surely");
        editor = save(screen);
        List<String> nps = texts(card(editor, "3. Recommend us?"));
        // Index 0 is the question text; the scale begins "0", then the low label "Never", then
        // "1". The list ends with "10" and the high label "Surely", followed by both labels once
        // more.
        assertEquals(java.util.Arrays.asList("0", "Never", "1"), nps.subList(1, 4));
        assertEquals(java.util.Arrays.asList("10", "Surely", "Never", "Surely"), nps.subList(nps.size() - 4, nps.size()));

        screen = openAdd(editor);
        pick(screen, "Smiley");
        pick(screen, "Star Rating");
        type(screen, R.id.questionText, "Rate the food");
        editor = save(screen);
        // The star question is the fourth stored one; after Smiley was tried its shape is still
        // "0" and its scale "5", and its card shows only the question text.
        JSONObject star = questions(form).getJSONObject(3).getJSONObject("question");
        assertEquals("0", star.getString("shape"));
        assertEquals("5", star.getString("scale"));
        assertEquals(1, texts(card(editor, "4. Rate the food")).size());
    }

    @Test
    public void dateFileAndContactQuestionsAreAddedAndShown() throws Exception {
        String form = newForm("Others");
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Hello"));
        NewQuestionActivity screen = openAdd(openEditor());
        pick(screen, "Date Time");
        MySpinner mode = screen.findViewById(R.id.spinner_datetime);
        // Selects the third date-time mode; the card drawn for it below holds two child views
        // under choice_options.
        mode.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.questionText, "When?");
        NewSurveyActivityWithoutScreen editor = save(screen);
        assertEquals(2, ((ViewGroup) card(editor, "2. When?").findViewById(R.id.choice_options)).getChildCount());

        screen = openAdd(editor);
        pick(screen, "File Upload");
        type(screen, R.id.questionText, "Your CV");
        screen.findViewById(R.id.save_rearrangement_button).performClick();
        // A file question with no file type ticked is refused with this toast; ticking documents
        // lets it save with is_document "1".
        assertEquals("Select atleast one file type", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) screen.findViewById(R.id.select_doc_checkbox)).setChecked(true);
        editor = save(screen);
        assertTrue(texts(card(editor, "3. Your CV")).contains("Upload a file"));
        assertEquals("1", questions(form).getJSONObject(2).getJSONObject("question").getString("is_document"));

        screen = openAdd(editor);
        pick(screen, "Contact Information");
        type(screen, R.id.questionText, "Reach you");
        ((android.widget.CheckBox) screen.findViewById(R.id.contact_email_show)).setChecked(true);
        type(screen, R.id.contact_email, "Work e-mail");
        editor = save(screen);
        // Only the ticked e-mail field is drawn, under the label typed for it.
        assertEquals(java.util.Arrays.asList("4. Reach you", "Work e-mail"), texts(card(editor, "4. Reach you")));
    }

    @Test
    public void aQuestionIsAddedIntoAGroup() throws Exception {
        String form = newForm("Grouped");
        // qtype 9 makes a group; its card's own add button starts the question screen, and the
        // saved question is drawn inside the group's card before its Edit, Delete and add texts
        // and is stored with the group's qqid as its parent.
        String group = addQuestion(form, new JSONObject().put("qtype", 9).put("text", "About you"));
        NewSurveyActivityWithoutScreen editor = openEditor();
        card(editor, "1. About you").findViewById(R.id.add_question_to_group).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        NewQuestionActivity screen = Robolectric.buildActivity(NewQuestionActivity.class, intent).setup().get();
        pick(screen, "Statement");
        type(screen, R.id.questionText, "Tell us a little");
        editor = save(screen);
        assertEquals(java.util.Arrays.asList("1. About you", "Tell us a little", "Edit", "Delete", "+ Add question to group"), texts(card(editor, "1. About you")));
        assertEquals(group, questions(form).getJSONObject(1).getString("grouping_parent_qqid"));
    }

    static byte[] png() {
        // A 40 by 30 bitmap of one colour, written as PNG bytes; PNG is lossless, so the quality
        // argument is ignored.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Taps the page image and picks a source in "Select Image Type"; returns the intent the screen started. */
    static Intent chooseImage(NewQuestionActivity screen, int pageImageId, int source) {
        // Granting camera and storage first lets the chooser go straight to its intent instead of
        // asking for permissions. Item 0 starts the camera and item 1 the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(pageImageId).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        sources.getListView().performItemClick(null, source, source);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    @After
    public void laxVmPolicy() {
        // One test enables death on file-URI exposure through reflection; putting the policy back
        // to LAX after every test stops it from reaching later tests.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    static void waitForLoad() {
        // Page types load data first; this waits until no alert dialog is left showing.
        TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Also as on a device whose process was restored into this screen: there the survey screen has
     * not cleared the file-URI check, and a refused permission answers at once.
     */
    @Test
    public void welcomePageWithACameraPictureIsSavedAndShown() throws Exception {
        String form = newForm("Welcome");
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Hello"));
        NewSurveyActivityWithoutScreen editor = openEditor();
        // The method is hidden from the public SDK, so it is called through reflection; it is
        // turned on after the editor opens, so the question screen starts under it.
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        NewQuestionActivity screen = openAdd(editor);
        pick(screen, "Welcome Page");
        waitForLoad();
        type(screen, R.id.questionText, "Glad you came");
        type(screen, R.id.start_button_label, "Begin");
        screen.findViewById(R.id.welcome_page_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The tap above picked the camera before any permission was granted, so the screen asked;
        // answering all three with a denial must not make it ask again, which assertSame checks by
        // identity.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSame("a refusal is not asked again at once", asked, shadowOf(screen).getLastRequestedPermission());
        Intent camera = chooseImage(screen, R.id.welcome_page_image, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names a file URI to write to; its folder must exist, and the test
        // writes the PNG there itself before returning RESULT_OK with no data.
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue("the camera's folder exists", picture.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png());
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        editor = save(screen);
        // The welcome page is drawn as the first child of the question list, under the heading
        // "Welcome page".
        List<String> shown = texts(((ViewGroup) editor.findViewById(R.id.screen_question_parent_layout)).getChildAt(0));
        assertEquals(java.util.Arrays.asList("Welcome page", "Glad you came"), shown);
        JSONObject page = form(form).getJSONObject("welcome_page");
        assertEquals("Begin", page.getString("button_text"));
        assertTrue(page.getString("image").endsWith(".png"));
    }

    /** A page that cannot be loaded is reported after one call and closes its screen, as it cannot be saved. */
    @Test
    public void aPageThatCannotBeLoadedClosesItsScreen() throws Exception {
        // newForm makes a form the current one in preferences; no question is needed here.
        newForm("Unreachable pages");
        // As the editor's page pencils start it.
        for (String[] page : new String[][]{{"edit_welcome", "getWelcomePage"}, {"edit_thankyou", "getThankyouPage"}}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewQuestionActivity.class).putExtra(page[0], true);
            ActivityController<NewQuestionActivity> screen = Robolectric.buildActivity(NewQuestionActivity.class, intent);
            // refusedOnce points the named getter at the 401 server, runs setup and checks for
            // exactly one call and a closed progress dialog; the screen must then be finishing,
            // since the page could not be loaded.
            TestServer.refusedOnce(page[1], screen::setup);
            assertTrue(screen.get().isFinishing());
        }
    }

    @Test
    public void thankYouPageWithAGalleryPictureIsSavedAndShownAgain() throws Exception {
        String form = newForm("Thanks");
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Hello"));
        NewQuestionActivity screen = openAdd(openEditor());
        pick(screen, "Thank You Page");
        waitForLoad();
        type(screen, R.id.questionText, "Thanks a lot");
        ((CheckBox) screen.findViewById(R.id.is_social)).setChecked(true);
        type(screen, R.id.redirect_url, "https://example.org/done");
        Intent gallery = chooseImage(screen, R.id.thankyou_page_image, 1);
        // The gallery result carries a content URI; the shadow content resolver hands back the PNG
        // bytes when the screen opens it.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        NewSurveyActivityWithoutScreen editor = save(screen);
        ViewGroup parent = editor.findViewById(R.id.screen_question_parent_layout);
        // The thank-you page is drawn as the last child of the question list.
        assertEquals(java.util.Arrays.asList("Thank-you page", "Thanks a lot"), texts(parent.getChildAt(parent.getChildCount() - 1)));
        assertTrue(form(form).getJSONObject("thankyou_page").getString("image").endsWith(".png"));

        // edit_thankyou reopens the page's screen, which loads it from the server; the text, the
        // social box and the redirect address must come back as saved.
        editor.findViewById(R.id.edit_thankyou).performClick();
        NewQuestionActivity again = Robolectric.buildActivity(NewQuestionActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        waitForLoad();
        assertEquals("Thanks a lot", ((EditText) again.findViewById(R.id.questionText)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.is_social)).isChecked());
        assertEquals("https://example.org/done", ((EditText) again.findViewById(R.id.redirect_url)).getText().toString());
    }
}
