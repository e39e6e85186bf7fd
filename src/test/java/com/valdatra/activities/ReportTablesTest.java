/*
 * Robolectric tests of the report screens: pivot table, crosstab, attachment table, response table
 * and word list. Each test creates a form through ReportData and submits responses. It then stores
 * in StoredSharedpreferences the form, dates and question ids that the screens read, starts the
 * screen, waits for TestServer data to arrive and compares cell texts. signIn runs before each
 * test and stores the same user id ReportData creates forms as.
 */
package com.valdatra.activities;

import static com.valdatra.activities.ReportData.cellTexts;
import static com.valdatra.activities.ReportData.choice;
import static com.valdatra.activities.ReportData.respond;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrencoskun.tableview.TableView;
import com.valdatra.R;
import com.valdatra.TestServer;
import com.valdatra.utilities.StoredSharedpreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1600dp")
public class ReportTablesTest {

    static {
        // Starts the server once, when the class loads, before any test runs.
        TestServer.start();
    }

    private static StoredSharedpreferences prefs() {
        return StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @Before
    public void signIn() {
        prefs().putString("user_id", ReportData.USER);
    }

    private static String today() {
        // Locale.US keeps ASCII digits, so this matches the date the screens store even when the
        // default locale differs.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** A form with two single-choice questions and a multi-select one, cached offline as the editor does. */
    private static JSONObject[] colourForm(String name) throws Exception {
        String form = ReportData.form(name);
        JSONObject size = ReportData.question(form, 3, "Size", "Small", "Large");
        JSONObject colour = ReportData.question(form, 3, "Colour", "Red", "Green", "Blue");
        JSONObject extras = ReportData.question(form, 2, "Extras", "Bag", "Card");
        JSONArray questionnaire = new JSONArray().put(size).put(colour).put(extras);
        // survey_forms maps the form id to a string holding JSON, not to a nested object.
        prefs().putString("survey_forms", new JSONObject().put(form, new JSONObject().put("questionnaire", questionnaire).toString()).toString());
        // Each row is the size index, the colour index and a comma list of extras indices. That
        // gives Small/Red twice and Large/Blue once, with extras Bag, Bag and Card, and Card.
        String[][] answers = {{"0", "0", "0"}, {"0", "0", "0,1"}, {"1", "2", "1"}};
        for (String[] a : answers) {
            JSONArray picked = new JSONArray();
            for (String i : a[2].split(",")) picked.put(choice(extras, Integer.parseInt(i)));
            respond(form, new JSONObject().put(size.getString("id"), choice(size, Integer.parseInt(a[0])))
                    .put(colour.getString("id"), choice(colour, Integer.parseInt(a[1]))).put(extras.getString("id"), picked));
        }
        prefs().putString("surveyform_id", form);
        // Index 0 holds only the form id. The other three entries are the questions' data objects.
        return new JSONObject[] {new JSONObject().put("id", form), size, colour, extras};
    }

    /** Starts the screen the filter started, for the stored form, and waits for its tables. */
    private static PivottableActivity pivot(Intent started) {
        // The filter must start the pivot screen for the stored form.
        assertEquals(PivottableActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(prefs().getString("surveyform_id"), started.getStringExtra("survey_form_id"));
        PivottableActivity pivot = Robolectric.buildActivity(PivottableActivity.class, started).setup().get();
        LinearLayout tables = pivot.findViewById(R.id.table_contatiner);
        // A table child may exist before its cells have text, so the wait checks both.
        TestServer.waitUntil(() -> tables.getChildCount() > 0 && !cellTexts(tables).isEmpty());
        return pivot;
    }

    /** The texts of the screen's tables' cells, one list per table. */
    private static List<List<String>> tables(PivottableActivity pivot) {
        LinearLayout tables = pivot.findViewById(R.id.table_contatiner);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < tables.getChildCount(); i++) out.add(cellTexts(tables.getChildAt(i)));
        return out;
    }

    @Test
    public void pivotTableCountsTheFirstQuestionAgainstEachChosenOne() throws Exception {
        JSONObject[] f = colourForm("Pivot form");
        PivottableFilterActivity filter = Robolectric.buildActivity(PivottableFilterActivity.class,
                new Intent().putExtra("survey_form_id", f[0].getString("id"))).setup().get();
        ((Spinner) filter.findViewById(R.id.spinner_question_1)).setSelection(0);
        filter.findViewById(R.id.apply_filter).performClick();
        // With a question chosen but nothing ticked, apply starts no screen.
        assertEquals(null, shadowOf(filter).getNextStartedActivity());
        ((CheckBox) filter.findViewById(R.id.select_all_checkbox)).setChecked(true);
        filter.findViewById(R.id.apply_filter).performClick();

        PivottableActivity pivot = pivot(shadowOf(filter).getNextStartedActivity());
        List<List<String>> tables = tables(pivot);
        // The first question gets one table against each of the other two.
        assertEquals(2, tables.size());
        List<String> all = new ArrayList<>(tables.get(0));
        all.addAll(tables.get(1));
        // Body cells come first, then the first column, the header row and the corner.
        assertTrue(all.toString(), tables.contains(List.of("2", "0", "0", "0", "0", "1", "Small", "Large", "Red", "Green", "Blue", "CrossTab")));
        // Multi-select answers count each ticked choice. Small has Bag 2 and Card 1, and Large has
        // Bag 0 and Card 1.
        List<String> extras = List.of("2", "1", "0", "1", "Small", "Large", "Bag", "Card", "CrossTab");
        assertTrue(all.toString(), tables.contains(extras));

        // Back from the response filter with a rating (no table) and the extras question chosen.
        pivot.findViewById(R.id.open_filter).performClick();
        Intent response = shadowOf(pivot).getNextStartedActivity();
        assertEquals(f[0].getString("id"), response.getStringExtra("survey_form_id"));
        // A rating is added only now, after the responses.
        String rating = ReportData.rating(f[0].getString("id"), "Stars", false, 5).getString("id");
        prefs().putString("selected_question_ids", rating + "," + f[3].getString("id"));
        // Returning OK makes the pivot screen reread the stored question ids.
        shadowOf(pivot).receiveResult(response, Activity.RESULT_OK, new Intent());
        // The rating gives no table, so only the extras table is left.
        TestServer.waitUntil(() -> tables(pivot).equals(List.of(extras)));

        // While graphReport refuses one call, the screen shows its no-data view.
        TestServer.refusedOnce("graphReport", pivot::GetGraphData);
        assertEquals(View.VISIBLE, pivot.findViewById(R.id.noDataAvailable).getVisibility());
    }

    @Test
    public void crosstabCountsTheTwoChosenQuestions() throws Exception {
        JSONObject[] f = colourForm("Crosstab form");
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("fa"));   // Persian digits while the screen fills in "Today"
        CrosstabFilterActivity filter = Robolectric.buildActivity(CrosstabFilterActivity.class,
                new Intent().putExtra("survey_form_id", f[0].getString("id"))).setup().get();
        ((Spinner) filter.findViewById(R.id.spinner_question_1)).setSelection(2);
        ((Spinner) filter.findViewById(R.id.spinner_question_2)).setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Locale.setDefault(locale);
        filter.findViewById(R.id.apply_filter).performClick();
        // Choosing the same entry in both spinners is refused, and no screen starts.
        assertEquals(null, shadowOf(filter).getNextStartedActivity());
        ((Spinner) filter.findViewById(R.id.spinner_question_2)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        filter.findViewById(R.id.apply_filter).performClick();

        List<List<String>> tables = tables(pivot(shadowOf(filter).getNextStartedActivity()));
        // Colour runs down the rows and Size across the columns: Red/Small 2 and Blue/Large 1.
        assertEquals(List.of(List.of("2", "0", "0", "0", "0", "1", "Red", "Green", "Blue", "Small", "Large", "CrossTab")), tables);
        // The stored start date uses ASCII digits even though the screen filled it in under a
        // Persian default.
        assertEquals(today(), prefs().getString("start_date"));
    }

    /** What ResponseFilterActivity stores for the form before the screen opens. */
    private static void filtered(String form, String... questionIds) {
        prefs().putString("last_survey_form_id", form);
        prefs().putString("start_date", today());
        prefs().putString("end_date", today());
        // The ids are joined in the order given. The response table below lists columns in form
        // order regardless.
        prefs().putString("selected_question_ids", String.join(",", questionIds));
    }

    @Test
    public void attachmentResponseAndWordsTablesShowTheAnswers() throws Exception {
        String form = ReportData.form("Tables form");
        JSONObject name = ReportData.question(form, 1, "Your name");
        JSONObject photo = ReportData.question(form, 8, "Photo");
        JSONObject size = ReportData.question(form, 3, "Size", "Small", "Large");
        // The first response answers all three questions. The second answers only the name.
        respond(form, new JSONObject().put(name.getString("id"), "Ann").put(size.getString("id"), choice(size, 1))
                .put(photo.getString("id"), "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        respond(form, new JSONObject().put(name.getString("id"), "Bob"));
        Intent intent = new Intent().putExtra("survey_form_id", form);

        filtered(form, photo.getString("id"));
        ResponseAttachmentActivity attachments = Robolectric.buildActivity(ResponseAttachmentActivity.class, intent).setup().get();
        LinearLayout container = attachments.findViewById(R.id.table_contatiner);
        TestServer.waitUntil(() -> !cellTexts(container).isEmpty());
        List<String> cells = cellTexts(container);
        assertTrue(cells.toString(), cells.contains("Photo") && cells.contains("S No") && cells.contains("Response Id"));
        // The photo answer appears as a file cell named response_….png.
        assertTrue(cells.toString(), cells.stream().anyMatch(c -> c.startsWith("response_") && c.endsWith(".png")));
        // Only the filtered question is shown.
        assertTrue(cells.toString(), !cells.contains("Your name"));

        filtered(form, size.getString("id"), name.getString("id"));
        ResponseTableActivity table = Robolectric.buildActivity(ResponseTableActivity.class, intent).setup().get();
        TableView view = table.findViewById(R.id.tableview);
        TestServer.waitUntil(() -> view.getAdapter() != null);
        // Size was filtered before name, yet the columns follow form order, followed by the
        // response metadata columns.
        assertEquals(List.of("Your name", "Size", "Response Id", "Start Time", "Submit Time", "Time Zone", "Device Id", "Latitude", "Longitude"),
                texts(view.getAdapter().getColumnHeaderItems()));
        assertEquals(List.of("Ann", "Large"), texts(((List<?>) view.getAdapter().getCellItems().get(0)).subList(0, 2)));
        // Bob did not answer Size, so his cell is empty.
        assertEquals(List.of("Bob", ""), texts(((List<?>) view.getAdapter().getCellItems().get(1)).subList(0, 2)));

        filtered(form, name.getString("id"));
        ResponseWordsActivity words = Robolectric.buildActivity(ResponseWordsActivity.class, intent).setup().get();
        ViewGroup list = words.findViewById(R.id.table_contatiner);
        TestServer.waitUntil(() -> list.getChildCount() > 0);
        // The heading counts the answers, and each answer follows on its own line.
        assertEquals(List.of("1. Your name (2 answers)", "Ann", "Bob"), texts(list));
    }

    /**
     * A ViewGroup must hold only TextViews. In a list, anything that is not a Cell is cast to
     * ColumnHeader, and any other type fails.
     */
    private static List<String> texts(Object items) {
        List<String> out = new ArrayList<>();
        if (items instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) items).getChildCount(); i++) out.add(((TextView) ((ViewGroup) items).getChildAt(i)).getText().toString());
            return out;
        }
        for (Object item : (List<?>) items) {
            out.add(item instanceof com.valdatra.models.Cell ? ((com.valdatra.models.Cell) item).getData() : ((com.valdatra.models.ColumnHeader) item).getData());
        }
        return out;
    }
}
