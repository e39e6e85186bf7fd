/*
 * Robolectric tests of the report screens, run against a local TestServer that starts once when
 * the class loads. The screens are the report hub, the single-form graph report and the all-forms
 * graph report. Each test builds a form, questions and responses through ReportData and opens a
 * screen with reportIntent. It then polls with TestServer.waitUntil until the views that load
 * after setup are filled, and reads them back through the text and rows helpers. Before every test
 * signIn stores ReportData.USER as user_id in StoredSharedpreferences. Two tests swap a static
 * Constant URL and put it back in finally.
 */
package com.valdatra.activities;

import static com.valdatra.activities.ReportData.choice;
import static com.valdatra.activities.ReportData.respond;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valdatra.R;
import com.valdatra.TestServer;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    static {
        // A static initializer runs once per class load, so the server is up before the runner
        // creates any activity, not once per test.
        TestServer.start();
    }

    /**
     * Runs before each test so every screen finds a user_id whatever an earlier test left in the
     * stored settings.
     */
    @Before
    public void signIn() {
        StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication()).putString("user_id", ReportData.USER);
    }

    /**
     * The unique key is "key" plus the form id, which the share test expects at the end of its
     * link: form "12" gives a link ending in "r/key12".
     */
    private static Intent reportIntent(Class<?> screen, String form, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("survey_form_id", form)
                .putExtra("survey_form_name", name).putExtra("survey_form_unique_key", "key" + form);
    }

    /**
     * Searches the whole decor view, so any id under the activity's window is found; an id that is
     * not a TextView fails with ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** "choice count percentage" for each row of the card. */
    private static List<String> rows(View card) {
        List<String> out = new ArrayList<>();
        LinearLayout root = card.findViewById(R.id.choicesroot);
        for (int i = 0; i < root.getChildCount(); i++) {
            View row = root.getChildAt(i);
            RatingBar stars = row.findViewById(R.id.star_rating);
            // A visible RatingBar marks a star row, labelled by its whole-star rating, so a rating
            // of 4.0 gives "4 stars"; any other row uses its choice_text.
            String label = stars.getVisibility() == View.VISIBLE ? (int) stars.getRating() + " stars" : text(row, R.id.choice_text);
            // The three parts are joined with single spaces, so an empty percentage leaves a
            // trailing space, as in "Coffee 2 ".
            out.add(label + " " + text(row, R.id.number_text) + " " + text(row, R.id.percentage_text));
        }
        return out;
    }

    /**
     * Two responses give a count of "2". Clearing makes the hub start itself again, so the test
     * builds that started intent into a new activity to see the count drop to "0".
     */
    @Test
    public void hubShowsTheCountsOpensTheGraphReportAndClearsAllResponses() throws Exception {
        String form = ReportData.form("Hub form");
        JSONObject q = ReportData.question(form, 3, "Pick one", "Red", "Blue");
        respond(form, new JSONObject().put(q.getString("id"), choice(q, 0)));
        respond(form, new JSONObject().put(q.getString("id"), choice(q, 1)));

        ReportStatusActivity hub = Robolectric.buildActivity(ReportStatusActivity.class, reportIntent(ReportStatusActivity.class, form, "Hub form")).setup().get();
        // The count arrives after setup returns, so the test polls for "2" before checking the
        // other fields.
        TestServer.waitUntil(() -> text(hub, R.id.response_collected).equals("2"));
        assertEquals("Hub form", text(hub, R.id.surveyname));
        assertEquals("Active", text(hub, R.id.surveystatus));
        // The form was created during this test, so its creation date is today's, in
        // day-month-year form.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(hub, R.id.created_on));

        // The graph button starts the single-form graph screen with the same form id as an extra.
        hub.findViewById(R.id.graph_report).performClick();
        Intent graph = shadowOf(hub).getNextStartedActivity();
        assertEquals(GraphReportSingleForm.class.getName(), graph.getComponent().getClassName());
        assertEquals(form, graph.getStringExtra("survey_form_id"));

        // Clearing asks in a list dialog; tapping item 0 runs the delete, whose success ends in a
        // toast.
        shadowOf(hub).clickMenuItem(R.id.clear_all_responses);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(choices).performItemClick(0);
        TestServer.waitUntil(() -> "Deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The hub reopens after the delete, and the intent it started is built into a fresh
        // activity.
        Intent again = shadowOf(hub).getNextStartedActivity();
        ReportStatusActivity cleared = Robolectric.buildActivity(ReportStatusActivity.class, again).setup().get();
        TestServer.waitUntil(() -> text(cleared, R.id.surveyname).equals("Hub form"));
        assertEquals("0", text(cleared, R.id.response_collected));
    }

    /**
     * With no responses the cross-tab button only shows a toast and starts nothing, and the graph
     * screen shows its no-data view with a date-range toast.
     */
    @Test
    public void withoutResponsesTheReportsAreBlockedAndTheGraphSaysSo() throws Exception {
        String form = ReportData.form("Empty form");
        ReportData.question(form, 3, "Pick one", "Red", "Blue");

        ReportStatusActivity hub = Robolectric.buildActivity(ReportStatusActivity.class, reportIntent(ReportStatusActivity.class, form, "Empty form")).setup().get();
        // Waiting for the name lets the hub finish loading before the button is tapped.
        TestServer.waitUntil(() -> text(hub, R.id.surveyname).equals("Empty form"));
        hub.findViewById(R.id.cross_tab).performClick();
        assertEquals("No response available", ShadowToast.getTextOfLatestToast());
        // No started intent means the cross-tab screen was not opened.
        assertEquals(null, shadowOf(hub).getNextStartedActivity());

        GraphReportSingleForm graph = Robolectric.buildActivity(GraphReportSingleForm.class, reportIntent(GraphReportSingleForm.class, form, "Empty form")).setup().get();
        TestServer.waitUntil(() -> graph.findViewById(R.id.noDataAvailable).getVisibility() == View.VISIBLE);
        assertEquals("No responses available in selected date range", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void graphReportCountsEachChartTypeAndTheNpsScore() throws Exception {
        String form = ReportData.form("Graph form");
        JSONObject multi = ReportData.question(form, 2, "What did you order?", "Coffee", "Tea", "Cake");
        JSONObject single = ReportData.question(form, 3, "Again?", "Yes", "No");
        JSONObject stars = ReportData.rating(form, "Rate the food", false, 5);
        JSONObject nps = ReportData.rating(form, "Recommend us?", true, 11);
        // Each row is one response. It holds the picked multi-choice indices (comma separated),
        // the single-choice index, the star value and the NPS value. Counting the rows gives
        // Coffee 2, Tea 1, Cake 1; Yes 2, No 1; 4 stars twice and 2 stars once; NPS values 11, 10
        // and 1.
        String[][] answers = {{"0,1", "0", "4", "11"}, {"0", "0", "4", "10"}, {"2", "1", "2", "1"}};
        for (String[] a : answers) {
            JSONArray picked = new JSONArray();
            // Multi answers are a JSON array of choices, single answers one choice object, and
            // ratings plain strings.
            for (String i : a[0].split(",")) picked.put(choice(multi, Integer.parseInt(i)));
            respond(form, new JSONObject().put(multi.getString("id"), picked).put(single.getString("id"), choice(single, Integer.parseInt(a[1])))
                    .put(stars.getString("id"), a[2]).put(nps.getString("id"), a[3]));
        }

        GraphReportSingleForm graph = Robolectric.buildActivity(GraphReportSingleForm.class, reportIntent(GraphReportSingleForm.class, form, "Graph form")).setup().get();
        LinearLayout cards = graph.findViewById(R.id.graphRoot);
        // There is one card per question, so four children mean all four cards are drawn.
        TestServer.waitUntil(() -> cards.getChildCount() == 4);

        assertEquals("1. What did you order?", text(cards.getChildAt(0), R.id.questionText));
        // The multi-choice card shows counts with an empty percentage, hence the trailing space in
        // each entry.
        assertEquals(List.of("Coffee 2 ", "Tea 1 ", "Cake 1 "), rows(cards.getChildAt(0)));
        // Single choice: 2 of 3 shows as 66.67% and 1 of 3 as 33.33%, with two decimals.
        assertEquals(List.of("Yes 2 66.67%", "No 1 33.33%"), rows(cards.getChildAt(1)));
        assertEquals(List.of("1 stars 0 0.00%", "2 stars 1 33.33%", "3 stars 0 0.00%", "4 stars 2 66.67%", "5 stars 0 0.00%"),
                rows(cards.getChildAt(2)));
        // In the expected rows, 11 and 10 land in Promoters and 1 in Detractors, so 2 and 1 of 3
        // responses. These show as 66.00% and 33.00%, not 66.67% and 33.33% as on the other cards.
        assertEquals(List.of("Detractors 1 33.00%", "Passive 0 0.00%", "Promoters 2 66.00%"), rows(cards.getChildAt(3)));
        // The score 33.0 is the promoters' 66 minus the detractors' 33.
        assertEquals("33.0 %", text(cards.getChildAt(3), R.id.nps_value));

        graph.findViewById(R.id.share_graph_report).performClick();
        // The share button starts a chooser, and the share intent itself sits in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(graph).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constant.baseUrlWithoutWebservice + "r/key" + form));
    }

    @Test
    public void graphReportAfterTheFilterKeepsOnlyTheChosenQuestions() throws Exception {
        String form = ReportData.form("Filtered form");
        JSONObject first = ReportData.question(form, 3, "First", "A", "B");
        JSONObject second = ReportData.question(form, 3, "Second", "C", "D");
        respond(form, new JSONObject().put(first.getString("id"), choice(first, 0)).put(second.getString("id"), choice(second, 1)));

        GraphReportSingleForm graph = Robolectric.buildActivity(GraphReportSingleForm.class, reportIntent(GraphReportSingleForm.class, form, "Filtered form")).setup().get();
        LinearLayout cards = graph.findViewById(R.id.graphRoot);
        TestServer.waitUntil(() -> cards.getChildCount() == 2);

        // What ResponseFilterActivity stores before it returns RESULT_OK: the second question and
        // an id that only contains the first one's.
        graph.findViewById(R.id.download_single_response_pdf).performClick();
        Intent filter = shadowOf(graph).getNextStartedActivity();
        StoredSharedpreferences prefs = StoredSharedpreferences.getInstance(graph);
        // The first entry is "1" followed by the first question's id, so it must not match that
        // question. Only the second id matches exactly, leaving a single card.
        prefs.putString("selected_question_ids", "1" + first.getString("id") + "," + second.getString("id"));
        prefs.putString("date_range_selected", "Lifetime");
        prefs.putString("start_date", "2000-01-01");
        prefs.putString("end_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // Delivers RESULT_OK as the filter screen would, which makes the graph reload using the
        // settings stored above.
        shadowOf(graph).receiveResult(filter, android.app.Activity.RESULT_OK, new Intent());
        // The reload is done when one card remains and the screen's own range spinner has moved to
        // position 4.
        TestServer.waitUntil(() -> cards.getChildCount() == 1 && ((Spinner) graph.findViewById(R.id.spinner)).getSelectedItemPosition() == 4);
        long loaded = System.currentTimeMillis();
        // Waiting another half second and counting again makes a later reload that brought back
        // the first card fail the test.
        TestServer.waitUntil(() -> System.currentTimeMillis() > loaded + 500);
        assertEquals(1, cards.getChildCount());
        assertEquals("1. Second", text(cards.getChildAt(0), R.id.questionText));
    }

    /**
     * Four responses, three Coffee and one Tea, give 75.00% and 25.00%.
     */
    @Test
    public void allFormsGraphReportShowsTheChosenFormsSingleChoiceCounts() throws Exception {
        String form = ReportData.form("All forms pick");
        JSONObject q = ReportData.question(form, 3, "Tea or coffee?", "Tea", "Coffee");
        respond(form, new JSONObject().put(q.getString("id"), choice(q, 1)));
        respond(form, new JSONObject().put(q.getString("id"), choice(q, 1)));
        respond(form, new JSONObject().put(q.getString("id"), choice(q, 0)));
        respond(form, new JSONObject().put(q.getString("id"), choice(q, 1)));

        GraphReport report = Robolectric.buildActivity(GraphReport.class).setup().get();
        Spinner forms = report.findViewById(R.id.graphlistspinner);
        // report.first is read directly. Waiting until it is false lets the spinner's own first
        // selection callback finish before the test picks a form.
        TestServer.waitUntil(() -> forms.getAdapter() != null && !report.first);   // the list's own first selection is done
        // Scans the adapter's items for the form's name and throws past the end if the name is
        // absent.
        int position = 0;
        while (!forms.getAdapter().getItem(position).equals("All forms pick")) position++;
        forms.setSelection(position, false);   // Robolectric's setSelection(int) calls the listener once more itself
        LinearLayout root = report.findViewById(R.id.graphRoot);
        TestServer.waitUntil(() -> root.getChildCount() == 1);

        assertEquals("1. Tea or coffee?", text(root.getChildAt(0), R.id.questionText));
        List<String> rows = rows(root.getChildAt(0));
        // containsAll does not check row order, and the rows are passed as the failure message.
        assertTrue(rows.toString(), rows.containsAll(List.of("Tea 1 25.00%", "Coffee 3 75.00%")));
    }

    @Test
    public void reportCallsGiveUpOnTheFirstRefusal() {
        // Each refusedOnce refuses the named server call once while its action runs. This covers
        // the graph report load for all three screens, then the clear call, which is invoked
        // directly on the hub activity that was set up under the refusal.
        TestServer.refusedOnce("graphReport", () -> Robolectric.buildActivity(GraphReport.class).setup());
        TestServer.refusedOnce("graphReport", () -> Robolectric.buildActivity(GraphReportSingleForm.class, reportIntent(GraphReportSingleForm.class, "1", "Refused")).setup());
        ActivityController<ReportStatusActivity> hub = Robolectric.buildActivity(ReportStatusActivity.class, reportIntent(ReportStatusActivity.class, "1", "Refused"));
        TestServer.refusedOnce("graphReport", hub::setup);
        TestServer.refusedOnce("clear_all_responses", hub.get()::ClearAllData);
    }

    /** A local server that answers every call with this JSON; returns its base URL. */
    private static String answering(JSONObject json) throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, and the chosen port is
        // read back through getAddress for the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // The request body is read in full before the reply, and the length given to
            // sendResponseHeaders equals the bytes written.
            ex.getRequestBody().readAllBytes();
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @Test
    public void graphReportsLeaveOutQuestionsTheyCannotRead() throws Exception {
        // good is a type 3 question numbered 4 with choice id 7. noChoices (1) lacks "question",
        // noType (2) lacks "question_type_id", and entry 3 is a plain string. The one response
        // answers 1, 2 and 4 with choice 7.
        JSONObject good = new JSONObject().put("question_type_id", "3").put("question_text", "Colour").put("screen_no", "1").put("question_no", "4")
                .put("clubbing_parent_qqid", "0").put("question", new JSONArray().put(new JSONObject().put("id", "7").put("choice", "Red")));
        JSONObject noChoices = new JSONObject(good.toString()).put("question_no", "1");
        noChoices.remove("question");
        JSONObject noType = new JSONObject(good.toString()).put("question_no", "2");
        noType.remove("question_type_id");
        JSONObject data = new JSONObject().put("surveyforms", new JSONArray().put(new JSONObject().put("id", "9").put("name", "Canned")))
                .put("qquestions", new JSONObject().put("1", noChoices).put("2", noType).put("3", "not a question").put("4", good))
                .put("surveyrespones", new JSONObject().put("all_responses", new JSONArray().put(new JSONObject().put("raw_response",
                        "{\"1\":[{\"choice_id\":\"7\"}],\"2\":[{\"choice_id\":\"7\"}],\"4\":[{\"choice_id\":\"7\"}]}"))));
        // Constant.graphReport is a static field every screen reads, so it points at the canned
        // server only inside try and is put back in finally.
        String old = Constant.graphReport;
        Constant.graphReport = answering(new JSONObject().put("status", true).put("data", data));
        try {
            GraphReport report = Robolectric.buildActivity(GraphReport.class).setup().get();
            GraphReportSingleForm graph = Robolectric.buildActivity(GraphReportSingleForm.class, reportIntent(GraphReportSingleForm.class, "9", "Canned")).setup().get();
            // Both graph screens must drop the three unreadable entries and show only good. Its
            // card is numbered "1." by position, not by its question_no of 4, and its one answer
            // counts as 100%.
            for (LinearLayout cards : List.of((LinearLayout) report.findViewById(R.id.graphRoot), (LinearLayout) graph.findViewById(R.id.graphRoot))) {
                TestServer.waitUntil(() -> cards.getChildCount() == 1);
                assertEquals("1. Colour", text(cards.getChildAt(0), R.id.questionText));
                assertEquals(List.of("Red 1 100.00%"), rows(cards.getChildAt(0)));
            }
        } finally {
            Constant.graphReport = old;
        }
    }
}
