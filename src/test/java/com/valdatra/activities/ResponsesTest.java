/*
 * Robolectric tests of the response screens. These are the list with its date ranges and share
 * link, and the filter screen that hands its choices back through stored settings. They also cover
 * the details screen with paging, deleting and PDF or Excel downloads, and the single response
 * opened from a notification. Before each test makeFormWithResponses creates a "Cafe visit" form
 * on TestServer with three questions and three responses, whose ids the tests and helpers share
 * through instance fields. Tests drive spinners, clicks and dialogs, then idle the main looper or
 * poll with TestServer.waitUntil until the loaded views match.
 */
package com.valdatra.activities;

import static com.valdatra.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdatra.R;
import com.valdatra.TestServer;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;
import com.valdatra.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ResponsesTest {

    /**
     * The server starts once for the class, while every test builds its own form, so assertions
     * read only the form that test made.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** The form made for one test: its id, question ids and the ids of its three responses (full, partial, empty). */
    String formId, qName, qService, qOrder, good, poor, coffee, cake;
    /**
     * Indexed by submission order: 0 is the full response, 1 the partial one and 2 the empty one.
     * The list shows newest first, so list row 0 is responseIds[2].
     */
    String[] responseIds = new String[3];
    StoredSharedpreferences prefs;

    @Before
    public void makeFormWithResponses() throws Exception {
        prefs = StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("user_id", "1");
        formId = post("addSurvey", new JSONObject().put("userid", "1").put("name", "Cafe visit")).getString("surveyform_id");
        qName = question(1, "Your name?", null).getString("id");
        JSONObject service = question(3, "Service?", new String[] {"Good", "Poor"});
        qService = service.getString("id");
        good = service.getJSONArray("question").getJSONObject(0).getString("id");
        poor = service.getJSONArray("question").getJSONObject(1).getString("id");
        JSONObject order = question(2, "Ordered?", new String[] {"Coffee", "Tea", "Cake"});
        qOrder = order.getString("id");
        coffee = order.getJSONArray("question").getJSONObject(0).getString("id");
        cake = order.getJSONArray("question").getJSONObject(2).getString("id");
        // The full response answers all three questions, with two picks for the order. The partial
        // one answers only the service, and the empty one answers nothing.
        responseIds[0] = submit(new JSONObject().put(qName, "Ann").put(qService, choices(good)).put(qOrder, choices(coffee, cake)));
        responseIds[1] = submit(new JSONObject().put(qService, choices(poor)));
        responseIds[2] = submit(new JSONObject());
    }

    // ---- list ----

    @Test
    public void listsResponsesByDateRangeAndSharesTheDownloadLink() throws Exception {
        ResponseListActivity list = openList();
        // Newest first: the last response submitted is the top row, titled "Response 3".
        assertEquals("Response 3", rowTitle(list, 0));
        assertEquals("Response 1", rowTitle(list, 2));

        // All responses were submitted today, so Yesterday finds none and shows the no-data view
        // with a toast.
        select(list, "Yesterday");
        TestServer.waitUntil(() -> list.noDataAvailable.getVisibility() == View.VISIBLE);
        assertEquals("No responses available in selected date range", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.response_list.getCount());

        // Each of these ranges includes today, so all three responses come back. Lifetime, the
        // last one, also sets the start field to 2000-01-01.
        for (String range : new String[] {"Today", "Last 30 Days", "Lifetime"}) {
            select(list, range);
            TestServer.waitUntil(() -> list.response_list.getCount() == 3);
        }
        assertEquals("2000-01-01", ((TextView) list.findViewById(R.id.start_date_view)).getText().toString());

        select(list, "Custom");
        assertEquals(View.VISIBLE, list.findViewById(R.id.dateview).getVisibility());
        // A custom range from two days ago to yesterday leaves out today's responses, so Go ends
        // on the no-data view.
        pickDate(list, R.id.start_date_view, 2);
        pickDate(list, R.id.end_date_view, 1);
        assertEquals(com.valdatra.utilities.Utility.getDateString(1), ((TextView) list.findViewById(R.id.end_date_view)).getText().toString());
        list.findViewById(R.id.custom_go).performClick();
        TestServer.waitUntil(() -> list.noDataAvailable.getVisibility() == View.VISIBLE);

        list.findViewById(R.id.share_report).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text upper-cases the form name and ends with the form's download link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("CAFE VISIT by clicking on the below link. \n"
                + Constant.baseUrlWithoutWebservice + "responses/download/" + formId));
    }

    // ---- filter ----

    @Test
    public void filterReturnsRangeSkippedFlagAndQuestionsThroughTheStoredSettings() throws Exception {
        // The filter screen lists questions from survey_forms, a JSON object keyed by form id
        // whose value is the form data as a string. The test stores it in that shape before
        // opening the list.
        JSONObject data = post("surveyform", new JSONObject().put("surveyform_id", formId)).getJSONObject("data");
        prefs.putString("survey_forms", new JSONObject().put(formId, data.toString()).toString());
        ResponseListActivity list = openList();
        select(list, "Today");
        TestServer.waitUntil(() -> list.response_list.getCount() == 3);

        list.findViewById(R.id.download_single_response_pdf).performClick();
        Intent toFilter = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(formId, toFilter.getStringExtra("survey_form_id"));
        ResponseFilterActivity filter = Robolectric.buildActivity(ResponseFilterActivity.class, toFilter).setup().get();
        // Idling the main looper lets the screen's posted work finish before its three question
        // rows are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LinearLayout rows = filter.findViewById(R.id.question_root);
        assertEquals(3, rows.getChildCount());

        filter.findViewById(R.id.filter_apply).performClick();
        // Applying with no question chosen shows a toast and keeps the screen open.
        assertEquals("Select at least one question", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());

        // The default locale is switched only while the range is filled in, then restored. The
        // end_date check expects Latin digits, so the test fails if the stored date took the
        // default locale's digits.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("fa"));   // Persian digits while the screen fills in the range
        ((Spinner) filter.findViewById(R.id.spinner)).setSelection(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Locale.setDefault(locale);
        filter.findViewById(R.id.exclude_skipped).performClick();
        // Row 1 is the service question, so after tapping it selected_question_ids holds exactly
        // qService.
        rows.getChildAt(1).performClick();
        filter.findViewById(R.id.filter_apply).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertEquals(qService, prefs.getString("selected_question_ids"));
        assertTrue(prefs.getBoolean("exclude_skipped"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), prefs.getString("end_date"));

        shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, new Intent());
        // On RESULT_OK the list reads the stored settings: its spinner ends on Lifetime and the
        // start field shows 2000-01-01.
        TestServer.waitUntil(() -> list.spinner.getSelectedItem().equals("Lifetime") && list.response_list.getCount() == 3);
        assertEquals("2000-01-01", ((TextView) list.findViewById(R.id.start_date_view)).getText().toString());
    }

    @Test
    public void customRangeCannotStartAfterItsEnd() {
        // endDay is the instant Utility parses from its own date string for three days back. The
        // start picker's latest allowed date must equal it once the end is set to that day.
        long endDay = Utility.getDateFromString(Utility.getDateString(3)).getTime();
        ResponseListActivity list = openList();
        select(list, "Custom");
        pickDate(list, R.id.end_date_view, 3);
        assertEquals(endDay, latestDayOffered(list, R.id.start_date_view));

        Intent toFilter = new Intent(list, ResponseFilterActivity.class).putExtra("survey_form_id", formId);
        ResponseFilterActivity filter = Robolectric.buildActivity(ResponseFilterActivity.class, toFilter).setup().get();
        ((Spinner) filter.findViewById(R.id.spinner)).setSelection(5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Spinner position 5 on the filter screen shows its own start and end fields, which must
        // keep the same rule as the list's.
        pickDate(filter, R.id.end_date, 3);
        assertEquals(endDay, latestDayOffered(filter, R.id.start_date));
    }

    // ---- details ----

    @Test
    public void detailsShowEachAnswerAndPageThroughTheResponses() throws Exception {
        // The list is newest first: the first response submitted is the last row, numbered 1.
        ResponseDetailsActivity details = openDetails(2);
        assertEquals("1", details.response_number.getText().toString());
        assertEquals(" / 3", details.total_responses.getText().toString());
        assertEquals("1. Your name?|Ann", row(details, 0));
        assertEquals("2. Service?|Good", row(details, 1));
        // Several picks are shown joined with " , ".
        assertEquals("3. Ordered?|Coffee , Cake", row(details, 2));

        details.fab_next(null);
        // Response 1 is the end of the paging order, so next only shows a toast.
        assertEquals("This is the last response.", ShadowToast.getTextOfLatestToast());

        // The second response skipped the name: the first response's answer must not stay.
        details.fab_previous(null);
        assertEquals("2", details.response_number.getText().toString());
        assertEquals("1. Your name?|skipped", row(details, 0));
        assertEquals("2. Service?|Poor", row(details, 1));

        details.fab_previous(null);
        // The empty response shows every question as skipped.
        assertEquals("1. Your name?|skipped", row(details, 0));
        assertEquals("2. Service?|skipped", row(details, 1));
        details.fab_previous(null);
        // Previous from response 3 only shows the first-response toast.
        assertEquals("This is the first response.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAResponseGoesBackToTheList() throws Exception {
        // Row 1 is the partial response, responseIds[1].
        ResponseDetailsActivity details = openDetails(1);
        shadowOf(details).clickMenuItem(R.id.delete_this_responses);
        // Deleting finishes the details screen and starts the list for the same form.
        TestServer.waitUntil(details::isFinishing);
        Intent back = shadowOf(details).getNextStartedActivity();
        assertEquals(ResponseListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(formId, back.getStringExtra("survey_form_id"));
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        // Once deleted, the response is no longer found, so the server's lookup answers status
        // false.
        assertFalse(post("individual_response", new JSONObject().put("response_id", responseIds[1])).getBoolean("status"));
    }

    @Test
    public void downloadsTheResponseAsPdfIntoTheChosenFolder() throws Exception {
        // Row 0 is the newest response, responseIds[2], so the PDF is named after that id.
        ResponseDetailsActivity details = openDetails(0);
        details.findViewById(R.id.download_single_response_pdf).performClick();
        File folder = chooseNewFolder("Exports");
        File pdf = new File(folder, "Response_" + formId + "_" + responseIds[2] + ".pdf");
        TestServer.waitUntil(() -> downloadNotification("response downloaded successfully") != null);
        // ISO-8859-1 maps each byte to one char, so the file's first bytes read as "%PDF".
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertEquals("response 3", downloadNotification("response downloaded successfully").extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void excelDownloadIsOfTheStoredFormAndUser() throws Exception {
        // The Excel URL takes its form from survey_form_id_new, so that value is stored before
        // both screens open.
        prefs.putString("survey_form_id_new", formId);
        ResponseDetailsActivity details = openDetails(0);
        IndivResDetlFrmNotifActivity one = openFromNotification(responseIds[0]);
        // The static URL is swapped and put back in finally so later tests see the original
        // endpoint.
        String old = Constant.downloadExcel;
        // The stand-in has no downloadExcel; any answer starts the download.
        Constant.downloadExcel = Constant.individual_response;
        try {
            // Both screens must build this same URL, with user 1 and a fixed date range, whichever
            // response they show.
            String expected = Constant.baseUrlWithoutWebservice + "admin/downloadExcel?surveyform_id=" + formId + "&userid=1&from_date=2018-12-21&to_date=2020-12-21";
            details.getExcelfromServer();
            assertEquals(expected, download(1).getUri().toString());
            assertTrue(download(1).getDestination().getPath().endsWith("Sample.xlsx"));
            // The shadow DownloadManager keeps earlier requests within the test, so the second
            // screen's download is request 2.
            one.getExcelfromServer();
            assertEquals(expected, download(2).getUri().toString());
            assertTrue(download(2).getDestination().getPath().endsWith("Sample.xlsx"));
        } finally {
            Constant.downloadExcel = old;
        }
    }

    // ---- the response from a notification ----

    @Test
    public void notificationScreenShowsDeletesAndDownloadsOneResponse() throws Exception {
        // Opened by response id alone; the screen loads the response and its questions itself.
        IndivResDetlFrmNotifActivity one = openFromNotification(responseIds[0]);
        assertEquals("1. Your name?|Ann", row(one, 0));
        assertEquals("3. Ordered?|Coffee , Cake", row(one, 2));

        one.findViewById(R.id.download_single_response_pdf).performClick();
        File folder = chooseNewFolder("FromNotification");
        // survey_form_id_new is read on every poll, not once, so the expected name uses whatever
        // it holds when the file appears.
        TestServer.waitUntil(() -> new File(folder, "Response_" + prefs.getString("survey_form_id_new") + "_" + responseIds[0] + ".pdf").length() > 0);

        shadowOf(one).clickMenuItem(R.id.delete_this_responses);
        TestServer.waitUntil(one::isFinishing);
        Intent back = shadowOf(one).getNextStartedActivity();
        // Deleting here also returns to the list, carrying the form id.
        assertEquals(formId, back.getStringExtra("survey_form_id"));
        assertFalse(post("individual_response", new JSONObject().put("response_id", responseIds[0])).getBoolean("status"));
    }

    @Test
    public void notificationScreenShowsAResponseWithoutAnswersAsSkipped() throws Exception {
        IndivResDetlFrmNotifActivity empty = openFromNotification(responseIds[2]);
        assertEquals("1. Your name?|skipped", row(empty, 0));
    }

    @Test
    public void notificationScreenShowsAYesNoRatingAsYesOrNo() throws Exception {
        // A qtype 5 question with scale 2 and shape 3 is the yes/no rating under test, and an
        // answer of "2" must show as "No".
        JSONObject yesNo = new JSONObject().put("survey_form_id", formId).put("qtype", 5).put("text", "Come again?").put("scale", "2").put("shape", "3");
        String qAgain = post("addQuestion", yesNo).getJSONObject("data").getString("id");
        IndivResDetlFrmNotifActivity one = openFromNotification(submit(new JSONObject().put(qAgain, "2")));
        // It is added after the three setup questions, so it is numbered 4 and sits in row 3.
        assertEquals("4. Come again?|No", row(one, 3));
    }

    // ---- a refused request ----

    @Test
    public void refusedRequestsGiveUpAndCloseTheirProgressDialog() throws Exception {
        // The calls refused once are the list's report load, the delete on the details screen, the
        // notification screen's load, and the delete there. The details and notification screens
        // are first opened normally so that only their delete call is refused.
        TestServer.refusedOnce("graphReport", () -> Robolectric.buildActivity(ResponseListActivity.class, listIntent()).setup());
        ResponseDetailsActivity details = openDetails(1);
        TestServer.refusedOnce("delete_individual_response", () -> shadowOf(details).clickMenuItem(R.id.delete_this_responses));
        TestServer.refusedOnce("individual_response", () -> Robolectric.buildActivity(IndivResDetlFrmNotifActivity.class, notificationIntent(responseIds[0])).setup());
        IndivResDetlFrmNotifActivity one = openFromNotification(responseIds[0]);
        TestServer.refusedOnce("delete_individual_response", () -> shadowOf(one).clickMenuItem(R.id.delete_this_responses));
    }

    // ---- helpers ----

    private Intent listIntent() {
        // The list screen reads the form id, name and unique key from these extras.
        return new Intent(RuntimeEnvironment.getApplication(), ResponseListActivity.class)
                .putExtra("survey_form_id", formId).putExtra("survey_form_name", "Cafe visit").putExtra("survey_form_unique_key", "k");
    }

    private static Intent notificationIntent(String responseId) {
        return new Intent(RuntimeEnvironment.getApplication(), IndivResDetlFrmNotifActivity.class).putExtra("response_id", responseId);
    }

    private ResponseListActivity openList() {
        // filter_type is stored before the list opens, since the list reads it from prefs.
        prefs.putString("filter_type", "individual_response_type");
        ResponseListActivity list = Robolectric.buildActivity(ResponseListActivity.class, listIntent()).setup().get();
        // Waits for all three responses, so callers start from a filled list.
        TestServer.waitUntil(() -> list.response_list.getCount() == 3);
        return list;
    }

    /** Opens the list, stores the questions as the report hub does, and taps a row. */
    private ResponseDetailsActivity openDetails(int position) throws Exception {
        // Fetches the form's questions through graphReport and stores them under qquestion, which
        // the details screen then reads.
        JSONObject report = post("graphReport", new JSONObject().put("userid", "1").put("survey_form_id", formId));
        prefs.putString("qquestion", report.getJSONObject("data").getJSONObject("qquestions").toString());
        ResponseListActivity list = openList();
        ListView rows = list.response_list;
        // performItemClick needs a row view, so one is built from the adapter for that position,
        // and the position also serves as the row id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        // The click starts the details screen; its intent is taken from the shadow and built into
        // an activity.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(ResponseDetailsActivity.class, intent).setup().get();
    }

    private IndivResDetlFrmNotifActivity openFromNotification(String responseId) {
        IndivResDetlFrmNotifActivity activity = Robolectric.buildActivity(IndivResDetlFrmNotifActivity.class, notificationIntent(responseId)).setup().get();
        // Polls until the response's rows are drawn into graphRoot.
        TestServer.waitUntil(() -> activity.graphRoot.getChildCount() > 0);
        return activity;
    }

    /** In the open folder dialog: makes a sub-folder of the starting folder, opens it and saves there. */
    private File chooseNewFolder(String name) {
        // The folder dialog appears through posted work, so the looper is idled before the latest
        // dialog is fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        File start = new File(((TextView) dialog.findViewById(R.id.folder_current_path)).getText().toString());
        ((EditText) dialog.findViewById(R.id.folder_new_name)).setText(name);
        dialog.findViewById(R.id.folder_create).performClick();
        File folder = new File(start, name);
        // Creating the folder moves the dialog into it, so saving then writes into the new folder.
        assertEquals(folder.getAbsolutePath(), ((TextView) dialog.findViewById(R.id.folder_current_path)).getText().toString());
        dialog.findViewById(R.id.folder_save).performClick();
        return folder;
    }

    /** The request of the n-th download handed to the DownloadManager, once there is one. */
    private static ShadowDownloadManager.ShadowRequest download(int n) {
        // n is one-based: download(1) waits for the first request and returns it.
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        TestServer.waitUntil(() -> shadowOf(manager).getRequestCount() == n);
        return shadowOf(shadowOf(manager).getRequest(n - 1));
    }

    private Notification downloadNotification(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first notification whose text matches, or null when none does, which the
        // waitUntil callers poll on.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) return n;
        }
        return null;
    }

    private static void select(ResponseListActivity list, String label) {
        Spinner spinner = list.spinner;
        // Every position is compared, and the idle afterwards lets the selection listener run
        // before the caller checks the screen.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(label)) spinner.setSelection(i);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void pickDate(Activity activity, int field, int daysAgo) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Steps back daysAgo days from now, and Calendar carries the change across month and year
        // ends.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the date, and idling lets the screen update its field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the date field's picker and gives the latest date it lets the user pick. */
    private static long latestDayOffered(Activity activity, int field) {
        activity.findViewById(field).performClick();
        // getMaxDate is the latest time in milliseconds the picker lets the user choose.
        return ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate();
    }

    private static String rowTitle(ResponseListActivity list, int position) {
        // The row is built from the adapter rather than read from drawn children, so rows off
        // screen can be read as well.
        View row = list.response_list.getAdapter().getView(position, null, list.response_list);
        return ((TextView) row.findViewById(R.id.response_item_title)).getText().toString();
    }

    /** "question|answer" of the shown row. */
    private static String row(Activity activity, int index) {
        View row = ((LinearLayout) activity.findViewById(R.id.graphRoot)).getChildAt(index);
        // Both response screens draw one row per question under graphRoot.
        return ((TextView) row.findViewById(R.id.questionText)).getText() + "|" + ((TextView) row.findViewById(R.id.response_text)).getText();
    }

    private JSONObject question(int type, String text, String[] choices) throws Exception {
        // Choices, when given, are sent as objects with a "text" field; a null array sends none.
        JSONObject body = new JSONObject().put("survey_form_id", formId).put("qtype", type).put("text", text);
        if (choices != null) {
            JSONArray list = new JSONArray();
            for (String c : choices) list.put(new JSONObject().put("text", c));
            body.put("choices", list);
        }
        // The returned data holds the new question's id and, when it has choices, a "question"
        // array of choice objects with their ids.
        return post("addQuestion", body).getJSONObject("data");
    }

    private String submit(JSONObject answers) throws Exception {
        // start_time is formatted with Locale.US so its digits do not depend on the default
        // locale.
        return post("formsubmit", new JSONObject().put("surveyform_id", formId)
                .put("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("answer", answers)).getString("response_id");
    }

    private static JSONArray choices(String... ids) throws Exception {
        JSONArray a = new JSONArray();
        // Each picked choice is sent as an object holding only its choice_id.
        for (String id : ids) a.put(new JSONObject().put("choice_id", id));
        return a;
    }
}
