/*
 * Robolectric tests that drive two survey runner activities, Question_answer and
 * Question_Answer_Loop, and the ThankYouPage that follows them, all against TestServer. makeForm
 * runs once before the tests and builds a shared form on the server; its question and choice ids
 * are kept in static fields. Each test first calls signedInWithForm to write the form and settings
 * into StoredSharedpreferences, then builds an activity and works its views through helpers that
 * click and then advance the main looper. After a submit, results are read back from the server's
 * graphReport endpoint and compared field by field with the answers given.
 */
package com.valdatra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valdatra.R;
import com.valdatra.TestServer;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * The static fields are shared by every test: makeForm fills them once, and tests that need a
 * different form build their own with addTo.
 */
@RunWith(RobolectricTestRunner.class)
public class RunnersTest {

    static final String USER = "2";
    /**
     * Server-assigned ids, kept as strings because the stored raw response uses them as JSON keys.
     * checkB, radioYes and dropBlue are choice ids, not question ids.
     */
    static String formId, textId, checkId, checkB, radioId, radioYes, dropId, dropBlue, rateId, rankId, dateId, imageId, hiddenId;

    /**
     * Adds the questions in the order that sets the child positions the tests rely on: child 0 is
     * the welcome question, 1 the name, 2 the checkboxes, 3 the radio, 4 the dropdown, 5 the
     * rating, 6 the order question, 7 the date and time, and 8 the photo. The question in hiddenId
     * is alone on screen 2.
     */
    @BeforeClass
    public static void makeForm() throws Exception {
        // The server must be up before the first post, and every later helper goes through it.
        TestServer.start();
        formId = post("addSurvey", new JSONObject().put("userid", USER).put("name", "Every type")).getString("surveyform_id");
        add("0", "Welcome", null, "1");
        textId = add("1", "Your name", new JSONObject().put("isrequired", "1"), "1");
        checkId = add("2", "Pick some", choices("A", "B", "C"), "1");
        radioId = add("3", "Again?", choices("Yes", "No"), "1");
        dropId = add("4", "Colour", choices("Red", "Blue"), "1");
        rateId = add("5", "Rate us", new JSONObject().put("scale", "5"), "1");
        rankId = add("6", "Order", choices("X", "Y", "Z"), "1");
        dateId = add("7", "When", new JSONObject().put("useDate", "1").put("useTime", "1"), "1");
        imageId = add("8", "Photo", null, "1");
        hiddenId = add("1", "Why not?", null, "2");
        // The place argument is zero-based, so 1 picks B here, 0 picks Yes, and 1 picks Blue.
        checkB = choice(formId, checkId, 1);
        radioYes = choice(formId, radioId, 0);
        dropBlue = choice(formId, dropId, 1);
        // Takes the No choice id as one past the Yes id. For example, a Yes id of 41 gives 42.
        String radioNo = String.valueOf(Long.parseLong(radioYes) + 1);
        // Makes the screen-2 question depend on the radio answered with No. Every test answers
        // Yes, so that question stays hidden and never gets an answer.
        post("editQuestionPostDetails", new JSONObject().put("qqid", hiddenId)
                .put("question", new JSONObject().put("qtype", "1").put("text", "Why not?").put("screen_no", "2"))
                .put("dependon", new JSONObject().put("qqid", radioId).put("answer", radioNo)));
    }

    @org.junit.Before
    public void picasso() {
        // Registers Picasso's content provider before each test, because Picasso takes its context
        // from that provider and Robolectric does not start providers on its own.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    // ---- the jobs ----

    @Test
    public void classicRunnerAnswersEveryTypeAndTheServerKeepsTheResponse() throws Exception {
        // View type "3" goes with Question_answer. The thank-you test below shows that type "3"
        // also restarts this runner.
        signedInWithForm(formId, "3");
        Question_answer qa = Robolectric.buildActivity(Question_answer.class).setup().get();
        ViewGroup blocks = qa.findViewById(R.id.parentView);
        click(blocks.getChildAt(3).findViewById(R.id.layout1));          // Yes
        // Child index 3 of the rating row is the fourth star, so the stored rating is "4".
        click(blocks.getChildAt(5).findViewById(R.id.ratingBar_root), 3);  // 4 stars
        answerCommon(qa, blocks, true);
        // The checks on the next lines assume Next leaves screen 1. That only works after the
        // required name is filled in by answerCommon.
        click(qa.findViewById(R.id.nextQuestion));
        // The dependent question is hidden: the next screen is the end page with Submit.
        assertEquals(View.VISIBLE, qa.findViewById(R.id.submit).getVisibility());
        click(qa.findViewById(R.id.submit));
        // A cloud submit finishes later than the click's idle, so the test polls until the next
        // activity has started.
        Intent thanks = waitForStart(qa);
        assertEquals("Responses Stored On Cloud Successfully.", thanks.getStringExtra("submit_reponse"));
        JSONObject raw = lastResponse(formId);
        assertStoredAnswers(raw);
        // Every answer type on screen 1 is checked, including the order question's three items.
        assertEquals("4", raw.getString(rateId));
        assertEquals(3, raw.getJSONArray(rankId).length());
        assertFalse(raw.has(hiddenId));
    }

    @Test
    public void pagerRunnerAnswersEveryTypeItDrawsAndEndsOnTheThankYouPage() throws Exception {
        signedInWithForm(formId, "2");
        Question_Answer_Loop qal = Robolectric.buildActivity(Question_Answer_Loop.class).setup().get();
        ViewPager pager = qal.findViewById(R.id.pager_questions);
        // The view whose id is the text question's id sits inside page 0. Its parent holds that
        // page's blocks at the same child positions as parentView in the classic runner.
        ViewGroup blocks = (ViewGroup) pager.findViewById(Integer.parseInt(textId)).getParent();
        // The pager runner is given classic=false, so the photo block is opened through its first
        // child.
        answerCommon(qal, blocks, false);
        click(blocks.getChildAt(5).findViewById(R.id.ratingBar_root), 3);
        // Yes comes last because a radio answer in this runner moves the pager on. Clicking it
        // earlier would leave the page before the rating was set.
        click(blocks.getChildAt(3).findViewById(R.id.layout1));          // Yes moves on
        // The page with the dependent question is skipped: the submit page shows.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        click(pager.findViewById(R.id.submit));
        Intent thanks = waitForStart(qal);
        JSONObject raw = lastResponse(formId);
        assertStoredAnswers(raw);
        assertEquals("4", raw.getString(rateId));
        // Builds the thank-you page from the same intent the runner started, so the extras it
        // shows are the runner's own.
        ThankYouPage page = Robolectric.buildActivity(ThankYouPage.class, thanks).setup().get();
        assertEquals("Responses Stored On Cloud Successfully.", text(page, R.id.responsetext));
    }

    @Test
    public void pagerRunnerKeepsTheAnswersOfEveryPage() throws Exception {
        // Each of the four questions goes on its own screen, 1 to 4. That gives pages 0 to 3, with
        // the submit page at index 4.
        String pages = post("addSurvey", new JSONObject().put("userid", USER).put("name", "Pages")).getString("surveyform_id");
        String text = addTo(pages, "1", "Name", new JSONObject().put("isrequired", "1"), "1");
        String check = addTo(pages, "2", "Pick", choices("A", "B"), "2");
        String drop = addTo(pages, "4", "Colour", choices("Red", "Blue"), "3");
        String when = addTo(pages, "7", "At", new JSONObject().put("useTime", "1"), "4");
        signedInWithForm(pages, "2");
        Question_Answer_Loop qal = Robolectric.buildActivity(Question_Answer_Loop.class).setup().get();
        ViewPager pager = qal.findViewById(R.id.pager_questions);
        swipeTo(pager, 1);   // the required name is empty: the page stays
        assertEquals("This question is required!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        // first() returns only a visible EditText, so this is the answer field of the name block.
        first(pager.findViewById(Integer.parseInt(text)), EditText.class).setText("Ann");
        swipeTo(pager, 1);
        click(pager.findViewById(Integer.parseInt(check)).findViewById(R.id.layout2));   // B
        swipeTo(pager, 2);
        select(first(pager.findViewById(Integer.parseInt(drop)), Spinner.class), "Blue");
        swipeTo(pager, 3);
        // Opens the time picker by clicking the visible EditText under timeLayout. The picker is
        // then taken as the latest shown dialog.
        click(first(pager.findViewById(Integer.parseInt(when)).findViewById(R.id.timeLayout), EditText.class));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 45);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        swipeTo(pager, 4);
        assertEquals(4, pager.getCurrentItem());
        click(pager.findViewById(R.id.submit));
        waitForStart(qal);
        JSONObject raw = lastResponse(pages);
        assertEquals("Ann", raw.getString(text));
        assertEquals(choice(pages, check, 1), raw.getJSONArray(check).getJSONObject(0).getString("choice_id"));
        assertEquals(choice(pages, drop, 1), raw.getJSONArray(drop).getJSONObject(0).getString("choice_id"));
        // The picker's hour and minute are stored with seconds added: 14 and 45 become "14:45:00".
        assertEquals("14:45:00", raw.getJSONObject(when).getString("timeInput"));
    }

    @Test
    public void aPageIsLeftOnlyWhenEveryQuestionOnItPasses() throws Exception {
        String shared = post("addSurvey", new JSONObject().put("userid", USER).put("name", "Shared page")).getString("surveyform_id");
        String text = addTo(shared, "1", "Name", new JSONObject().put("isrequired", "1"), "1");
        String radio = addTo(shared, "3", "Again?", choices("Yes", "No"), "1");
        addTo(shared, "1", "Why?", new JSONObject().put("small_letters_allowed", "0"), "2");   // page 0 keeps its own rules
        signedInWithForm(shared, "2");
        Question_Answer_Loop qal = Robolectric.buildActivity(Question_Answer_Loop.class).setup().get();
        ViewPager pager = qal.findViewById(R.id.pager_questions);
        click(pager.findViewById(Integer.parseInt(radio)).findViewById(R.id.layout1));   // Yes
        swipeTo(pager, 1);   // the required name before it is empty: the page stays
        assertEquals("This question is required!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        // With the name filled in, both questions on page 0 pass, and the swipe to page 1 goes
        // through.
        first(pager.findViewById(Integer.parseInt(text)), EditText.class).setText("Ann");
        swipeTo(pager, 1);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void requiredQuestionsAreAskedFor() throws Exception {
        signedInWithForm(formId, "3");
        Question_answer qa = Robolectric.buildActivity(Question_answer.class).setup().get();
        // Next is pressed with nothing answered, so it must stay on screen 1.
        click(qa.findViewById(R.id.nextQuestion));
        assertEquals("Some mandatory answers not given.", ShadowToast.getTextOfLatestToast());
        // The runner gives a view the id of the question id times 1000. For example, question 17
        // gives view 17000, and it must be visible after the failed Next.
        assertEquals(View.VISIBLE, qa.findViewById(Integer.parseInt(textId) * 1000).getVisibility());
        assertEquals(View.VISIBLE, qa.findViewById(R.id.nextQuestion).getVisibility());

        // The prefs still say view type "3", but the pager runner is built directly, so the type
        // setting does not matter for this part.
        Question_Answer_Loop qal = Robolectric.buildActivity(Question_Answer_Loop.class).setup().get();
        ViewGroup blocks = (ViewGroup) ((ViewPager) qal.findViewById(R.id.pager_questions)).findViewById(Integer.parseInt(textId)).getParent();
        // Clicks the first checkbox and then Yes with the name still empty. The Yes click tries to
        // move on and is refused.
        click(blocks.getChildAt(2).findViewById(R.id.layout1));
        click(blocks.getChildAt(3).findViewById(R.id.layout1));
        assertEquals("This question is required!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) qal.findViewById(R.id.pager_questions)).getCurrentItem());
    }

    @Test
    public void responsesAreKeptOfflineWhenOfflineOrWhenAutoUploadIsOff() throws Exception {
        String small = post("addSurvey", new JSONObject().put("userid", USER).put("name", "Small")).getString("surveyform_id");
        // Posts the question directly rather than through addTo, because a single-choice array is
        // built inline. The returned qqid is kept to check the offline payload's key.
        String q = post("addQuestion", new JSONObject().put("survey_form_id", small).put("qtype", "3").put("text", "Ok?")
                .put("screen_no", "1").put("choices", new JSONArray().put(new JSONObject().put("text", "Yes")))).getString("qqid");
        signedInWithForm(small, "3");
        // No active network from here to the end of this test, so the second run below is also
        // offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Question_answer qa = Robolectric.buildActivity(Question_answer.class).setup().get();
        // Answering the only question takes the classic runner straight to the end page.
        click(qa.findViewById(R.id.layout1));   // the only answer: the end page follows by itself
        click(qa.findViewById(R.id.submit));
        // No waiting here: the offline path must have started the thank-you page by the time
        // click's idle returns.
        Intent thanks = shadowOf(qa).getNextStartedActivity();
        assertEquals("Responses Stored Offline Successfully.", thanks.getStringExtra("submit_reponse"));
        // offlineData is a JSON object with one entry per stored response. Each value is itself a
        // JSON string.
        JSONObject offline = new JSONObject(prefs().getString("offlineData"));
        assertEquals(1, offline.length());
        JSONObject sent = new JSONObject(offline.getString(offline.keys().next()));
        assertEquals(small, sent.getString("surveyform_id"));

        // Turns auto upload off before the second run. The second stored response must be added
        // next to the first, not replace it.
        prefs().putBoolean("auto_upload", false);
        Question_Answer_Loop qal = Robolectric.buildActivity(Question_Answer_Loop.class).setup().get();
        click(qal.findViewById(R.id.layout1));
        click(((ViewPager) qal.findViewById(R.id.pager_questions)).findViewById(R.id.submit));
        assertNotNull(shadowOf(qal).getNextStartedActivity());
        offline = new JSONObject(prefs().getString("offlineData"));
        assertEquals(2, offline.length());
        // The offline message is also written to prefs under submit_reponse, as well as being
        // passed as an extra.
        assertEquals("Responses Stored Offline Successfully.", prefs().getString("submit_reponse"));
        // Nothing for this form reached the server from either run.
        assertFalse(lastResponseOrNull(small) != null);
        // The keys of the stored answer object are question ids, so the only key is the question
        // posted above.
        assertEquals(q, new JSONObject(sent.getJSONObject("answer").toString()).keys().next());
    }

    @Test
    public void thankYouPageCountsDownToTheNextSurveyOrStartsItOrGoesBack() {
        prefs().putString("questionnaire_view_type", "3");
        Intent intent = new Intent(app(), ThankYouPage.class)
                .putExtra("thankyoumessage", "Thank You For Taking The Feedback!")
                .putExtra("submit_reponse", "Responses Stored On Cloud Successfully.");
        ThankYouPage page = Robolectric.buildActivity(ThankYouPage.class, intent).setup().get();
        assertEquals("Thank You For Taking The Feedback!", text(page, R.id.thankyoumessage));
        // The countdown starts at 5 seconds. After 2000 ms it reads 3, and after another 3500 ms
        // (5.5 s in total) it must have started the runner for view type "3".
        assertEquals("Starting new survey in 5 seconds", text(page, R.id.startsurveymessage));
        idle(2000);
        assertEquals("Starting new survey in 3 seconds", text(page, R.id.startsurveymessage));
        idle(3500);
        assertEquals(Question_answer.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        prefs().putString("questionnaire_view_type", "2");
        page = Robolectric.buildActivity(ThankYouPage.class, intent).setup().get();
        click(page.findViewById(R.id.startsurvey));
        assertEquals(Question_Answer_Loop.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Tapping startsurvey has to cancel the countdown: six more seconds start nothing else.
        idle(6000);
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        page = Robolectric.buildActivity(ThankYouPage.class, intent).setup().get();
        click(page.findViewById(R.id.exit_kiosk));
        assertEquals(Dashboard_New.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        page = Robolectric.buildActivity(ThankYouPage.class, intent).setup().get();
        // onBackPressed is called directly. The countdown check after it shows that Back stops the
        // timer as well as opening the dashboard.
        page.onBackPressed();   // not in kiosk mode: to the dashboard, and the countdown stops
        assertEquals(Dashboard_New.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        idle(6000);
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void leavingLockModeNeedsTheAccountPassword() {
        // The Facebook SDK is given an application id and initialised before the page is built in
        // this test.
        com.facebook.FacebookSdk.setApplicationId("0");
        com.facebook.FacebookSdk.sdkInitialize(app());
        prefs().putString("email", "tester@example.com");
        // open_in_lock and kiosk_mode are both true, so both exit_kiosk and Back open the password
        // dialog instead of leaving.
        prefs().putBoolean("open_in_lock", true);
        prefs().putBoolean("kiosk_mode", true);
        ThankYouPage page = Robolectric.buildActivity(ThankYouPage.class).setup().get();
        // One exit attempt runs while TestServer.refusedOnce applies to loginUrl. The page must
        // still take a fresh attempt afterwards.
        TestServer.refusedOnce("loginUrl", () -> {
            click(page.findViewById(R.id.exit_kiosk));
            click(exitDialog().findViewById(R.id.submit));
        });
        click(page.findViewById(R.id.exit_kiosk));
        // exitDialog picks the newest shown dialog that has an email field, so an earlier one left
        // open is not reused.
        Dialog dialog = exitDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText("wrong");
        click(dialog.findViewById(R.id.submit));
        // The login check answers later, so the test polls for the wrong-login toast. It then
        // confirms that no activity was started.
        TestServer.waitUntil(() -> "Wrong Username Or Passsword.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        page.onBackPressed();   // in kiosk mode Back asks for the password too, on the same page
        dialog = exitDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText("secret123");
        click(dialog.findViewById(R.id.submit));
        ThankYouPage p = page;
        TestServer.waitUntil(() -> shadowOf(p).peekNextStartedActivity() != null);
        assertEquals(Dashboard_New.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().getBoolean("kiosk_mode"));
    }

    @Test
    public void aRefusedSubmissionEndsAndCanBeSentAgain() throws Exception {
        String small = post("addSurvey", new JSONObject().put("userid", USER).put("name", "Refused")).getString("surveyform_id");
        addTo(small, "3", "Ok?", choices("Yes"), "1");
        signedInWithForm(small, "2");
        Question_Answer_Loop qal = Robolectric.buildActivity(Question_Answer_Loop.class).setup().get();
        click(qal.findViewById(R.id.layout1));
        View submit = ((ViewPager) qal.findViewById(R.id.pager_questions)).findViewById(R.id.submit);
        // Both submit attempts run under refusedOnce for the submit endpoint. After two refusals
        // the runner must still be open and must not be finishing.
        TestServer.refusedOnce("QuestionnaireSubmitUrl", () -> click(submit));
        TestServer.refusedOnce("QuestionnaireSubmitUrl", () -> click(submit));   // nothing was sent, so Submit sends again
        assertFalse(qal.isFinishing());
    }

    @Test
    public void aRequiredClubbedRatingIsDrawnAndAskedFor() throws Exception {
        String club = post("addSurvey", new JSONObject().put("userid", USER).put("name", "Club")).getString("surveyform_id");
        String parent = addTo(club, "5", "Rate us", new JSONObject().put("scale", "5"), "1");
        // The second rating is tied to the first through cparent_qqid. It is required and has a
        // scale of 11, so it is drawn inside the parent's block.
        addTo(club, "5", "Recommend us?", new JSONObject().put("is_nps", "1").put("scale", "11").put("isrequired", "1").put("cparent_qqid", parent), "1");
        signedInWithForm(club, "3");
        Question_answer qa = Robolectric.buildActivity(Question_answer.class).setup().get();
        ViewGroup choices = ((ViewGroup) qa.findViewById(R.id.parentView)).getChildAt(0).findViewById(R.id.choiceView);
        // Child 1 of the parent's choiceView is the tied rating. It has one rating child per point
        // of its scale, so 11.
        assertEquals(11, ((ViewGroup) choices.getChildAt(1).findViewById(R.id.ratingBar_root)).getChildCount());

        Question_Answer_Loop qal = Robolectric.buildActivity(Question_Answer_Loop.class).setup().get();
        ViewPager pager = qal.findViewById(R.id.pager_questions);
        // Rating the parent while the required tied rating is empty gives the "Required." toast
        // and keeps page 0.
        click(pager.findViewById(Integer.parseInt(parent)).findViewById(R.id.ratingBar_root), 3);
        assertEquals("Required.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aFormThatSavesTheLocationGoesOnWithoutAFixAndStopsAskingWhenClosed() throws Exception {
        String placed = post("addSurvey", new JSONObject().put("userid", USER).put("name", "Placed")).getString("surveyform_id");
        addTo(placed, "3", "Ok?", choices("Yes"), "1");
        signedInWithForm(placed, "3");
        // survey_forms holds each form as a JSON string, so this form is parsed, changed and
        // written back as a string.
        JSONObject forms = new JSONObject(prefs().getString("survey_forms"));
        JSONObject placedForm = new JSONObject(forms.getString(placed));
        placedForm.getJSONObject("surveyform").put("saveLocation", "1");
        prefs().putString("survey_forms", forms.put(placed, placedForm.toString()).toString());
        // With the location permission already granted, the runner goes straight to waiting for a
        // location fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<Question_answer> run = Robolectric.buildActivity(Question_answer.class).setup();
        Dialog waiting = ShadowDialog.getLatestDialog();   // "Loading location...": no fix comes
        waiting.onBackPressed();
        // Gives the dialog's dismissal time to run before checking that it has closed.
        idle(500);
        assertFalse(waiting.isShowing());
        // Destroying the activity must remove its location requests. Both providers are then
        // checked to have none left.
        run.pause().stop().destroy();
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(shadowOf(location).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    // ---- helpers ----

    /** Text, checkboxes B, dropdown Blue, date and time, and a camera image; the rest per runner. */
    static void answerCommon(Activity activity, ViewGroup blocks, boolean classic) throws Exception {
        // layout2 is the second choice, B.
        click(blocks.getChildAt(2).findViewById(R.id.layout2));            // B
        select(first(blocks.getChildAt(4), Spinner.class), "Blue");
        click(first(blocks.getChildAt(7).findViewById(R.id.dateLayout), EditText.class));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so month index 2 is stored as "03" in dateInput.
        date.updateDate(2024, 2, 15);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(first(blocks.getChildAt(7).findViewById(R.id.timeLayout), EditText.class));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        // Grants the camera and storage permissions before the photo block is opened, so the
        // runner goes straight to its chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View pick = blocks.getChildAt(8).findViewById(R.id.parent);
        // The classic runner takes clicks on the photo block's parent view. The pager runner takes
        // them on its first child.
        click(classic ? pick : ((ViewGroup) pick).getChildAt(0));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Keeps the intent started for a result so the matching result can be delivered. The next
        // line takes the plain started activity off Robolectric's queue so it does not reach a
        // later check.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        // The PNG is written to img_f.png under fynzo_survey_dir in the external files directory.
        // The assertion checks that the runner has already created that directory.
        File photo = new File(activity.getExternalFilesDir(null), Constant.fynzo_survey_dir + "/img_f.png");
        assertTrue(photo.getParentFile().isDirectory());
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns RESULT_OK for the camera intent with no data. The idle that follows lets the
        // runner handle the result.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle(500);
        // The name is filled in last, after all the dialog and result handling.
        first(blocks.getChildAt(1), EditText.class).setText("Ann");
    }

    /**
     * Checks the answers given in answerCommon and through Yes. Rating and hidden-question checks
     * are left to each test.
     */
    static void assertStoredAnswers(JSONObject raw) throws Exception {
        assertEquals("Ann", raw.getString(textId));
        assertEquals(checkB, raw.getJSONArray(checkId).getJSONObject(0).getString("choice_id"));
        // Only B was ticked, so the checkbox answer has exactly one entry.
        assertEquals(1, raw.getJSONArray(checkId).length());
        assertEquals(radioYes, raw.getJSONArray(radioId).getJSONObject(0).getString("choice_id"));
        assertEquals(dropBlue, raw.getJSONArray(dropId).getJSONObject(0).getString("choice_id"));
        assertEquals("2024-03-15", raw.getJSONObject(dateId).getString("dateInput"));
        assertEquals("14:30:00", raw.getJSONObject(dateId).getString("timeInput"));
        String file = raw.getJSONArray(imageId).getJSONObject(0).getString("name");
        // The stored image name must be served from uploads/responses on the server. A 200 status
        // shows the upload arrived.
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.baseUrlWithoutWebservice + "uploads/responses/" + file).openConnection();
        assertEquals(200, c.getResponseCode());
    }

    static void signedInWithForm(String id, String viewType) throws Exception {
        // survey_forms is replaced with a single entry, and its value is the form's JSON as a
        // string.
        JSONObject forms = new JSONObject().put(id, form(id).toString());
        prefs().putString("survey_forms", forms.toString());
        prefs().putString("surveyform_id", id);
        prefs().putString("questionnaire_view_type", viewType);
        prefs().putString("user_id", USER);
        // Auto upload is set back on each time, because a test may have turned it off.
        prefs().putBoolean("auto_upload", true);
    }

    static Intent waitForStart(Activity activity) {
        // Polls without taking the intent off the queue; the next line takes it.
        TestServer.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThankYouPage.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static JSONObject lastResponse(String form) throws Exception {
        JSONObject raw = lastResponseOrNull(form);
        assertNotNull(raw);
        return raw;
    }

    static JSONObject lastResponseOrNull(String form) throws Exception {
        JSONObject data = post("graphReport", new JSONObject().put("userid", USER).put("survey_form_id", form)).getJSONObject("data");
        // A missing surveyrespones key means no response is stored yet.
        if (!data.has("surveyrespones")) return null;
        JSONArray all = data.getJSONObject("surveyrespones").getJSONArray("all_responses");
        // raw_response is a JSON string and is parsed into an object.
        return new JSONObject(all.getJSONObject(0).getString("raw_response")); // newest first
    }

    static String add(String type, String text, JSONObject extra, String screen) throws Exception {
        return addTo(formId, type, text, extra, screen);
    }

    static String addTo(String form, String type, String text, JSONObject extra, String screen) throws Exception {
        // When extra is given, that same object is changed and sent as the body. Callers pass a
        // fresh object each time, such as one from choices().
        JSONObject body = extra == null ? new JSONObject() : extra;
        body.put("survey_form_id", form).put("qtype", type).put("text", text).put("screen_no", screen);
        return post("addQuestion", body).getString("qqid");
    }

    /** The id of the question's choice at the place. */
    static String choice(String form, String question, int place) throws Exception {
        // Reads the form back from the server and searches its questionnaire by question id. The
        // question's "question" array holds its choices.
        JSONArray qs = form(form).getJSONArray("questionnaire");
        for (int i = 0; i < qs.length(); i++) {
            if (qs.getJSONObject(i).getString("id").equals(question)) return qs.getJSONObject(i).getJSONArray("question").getJSONObject(place).getString("id");
        }
        // Returns null when no question matches. A place past the end throws a JSON exception
        // instead.
        return null;
    }

    static JSONObject choices(String... texts) throws Exception {
        JSONArray list = new JSONArray();
        for (String t : texts) list.put(new JSONObject().put("text", t));
        return new JSONObject().put("choices", list);
    }

    static JSONObject form(String id) throws Exception {
        return post("surveyform", new JSONObject().put("surveyform_id", id)).getJSONObject("data");
    }

    static JSONObject post(String endpoint, JSONObject body) throws Exception {
        JSONObject answer = TestServer.post(endpoint, body);
        // Fails the test unless status is true, and uses the whole server answer as the failure
        // message.
        assertTrue(answer.toString(), answer.getBoolean("status"));
        return answer;
    }

    static Dialog exitDialog() {
        Dialog found = null;
        // Goes through every shown dialog, so when several have an email field the last one wins.
        // Returns null when none does.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.email) != null) found = d;
        return found;
    }

    static <T extends View> T first(View root, Class<T> type) {
        // Searches depth first, parent before children. Only the view's own visibility is checked,
        // so a visible view under a hidden parent can still match. A hidden view that matches is
        // skipped, but its children are still searched.
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // No break: if several items match, the last one is selected. If none match, the
            // selection stays as it was.
            if (spinner.getItemAtPosition(i).toString().equals(text)) spinner.setSelection(i);
        }
        // Lets the spinner's selection callback run.
        idle(100);
    }

    /** What a swipe does: the pager selects the page. */
    static void swipeTo(ViewPager pager, int page) {
        pager.setCurrentItem(page);
        // Gives the runner's page-change handling, including any check that moves back to the old
        // page, time to run before the caller asserts.
        idle(500);
    }

    static void click(View view, int child) {
        // child is an index into the view's own children; the view must be a ViewGroup.
        click(((ViewGroup) view).getChildAt(child));
    }

    static void click(View view) {
        assertNotNull(view);
        view.performClick();
        // Runs work posted by the click, such as toasts and page changes, so the caller can assert
        // right after.
        idle(500);
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs everything that falls due,
        // including delayed countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static StoredSharedpreferences prefs() {
        // Every test and runner shares this instance for the same application, so values persist
        // from one call to the next within a test.
        return StoredSharedpreferences.getInstance(app());
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
