/*
 * Robolectric tests of the app's entry flow against TestServer: Splash routing from stored
 * settings, onboarding, email and surveyor sign-in, the dashboard's form list with its buttons and
 * menu, leaving lock mode by password, Help's link, and the demo list. Each test starts from an
 * emptied "valdatra_survey" preferences file and writes its settings through
 * StoredSharedpreferences. Forms are created on the server through addSurvey with names made
 * unique by the clock, so forms left over from earlier tests on the same server do not get in the
 * way. Steps that wait on the network use TestServer.waitUntil on a visible result, such as a
 * finished activity, a toast or a list row.
 */
package com.valdatra.activities;

import static com.valdatra.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valdatra.R;
import com.valdatra.TestServer;
import com.valdatra.utilities.StoredSharedpreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    static {
        // The static initializer starts the server when the class loads, before any activity in
        // these tests reads its hosts.
        TestServer.start();
    }

    StoredSharedpreferences prefs;

    @Before
    public void setUp() {
        // commit writes synchronously, so the clear is complete before prefs is fetched and every
        // test routes like a fresh install.
        RuntimeEnvironment.getApplication().getSharedPreferences("valdatra_survey", Context.MODE_PRIVATE).edit().clear().commit();
        prefs = StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Splash's routing after its one second wait, by the stored settings. */
    @Test
    public void splashRoutesByTheStoredSettings() {
        // Settings are added cumulatively, so each assertion also shows which key overrides the
        // earlier ones. An empty store goes to onboarding, and finished onboarding goes to
        // sign-in. A surveyor account goes to the password step while is_new_surveyor is "1" and
        // to its form list at "0". A user_id takes priority over the surveyor keys, and
        // open_in_lock takes priority over that, choosing Question_answer only when
        // questionnaire_view_type is "3".
        assertEquals(OnboardingActivity.class.getName(), splashTarget());

        prefs.putBoolean("onboarding_complete", true);
        assertEquals(FirstActivity.class.getName(), splashTarget());

        prefs.putString("surveyor_account_id", "1");
        prefs.putString("is_new_surveyor", "1");
        assertEquals(SurveyorCredentials.class.getName(), splashTarget());
        prefs.putString("is_new_surveyor", "0");
        assertEquals(SurveyorSurveyListNew.class.getName(), splashTarget());

        prefs.putString("user_id", "2");
        assertEquals(Dashboard_New.class.getName(), splashTarget());

        prefs.putBoolean("open_in_lock", true);
        assertEquals(Question_Answer_Loop.class.getName(), splashTarget());
        prefs.putString("questionnaire_view_type", "3");
        assertEquals(Question_answer.class.getName(), splashTarget());
        prefs.putString("questionnaire_view_type", "2");
        assertEquals(Question_Answer_Loop.class.getName(), splashTarget());
    }

    private String splashTarget() {
        // Builds a new Splash on each call, so it reads whatever the preferences hold at that
        // moment.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Advancing the clock one second fires Splash's delayed routing, after which the splash
        // must have finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        // Returns the class name of the started activity so that callers can compare it with
        // Class.getName().
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void onboardingIsDoneOnceAndGoesOnThroughSplash() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        onboarding.findViewById(R.id.get_started).performClick();

        // The button must both store the flag and go back through Splash, which then skips
        // onboarding and goes to sign-in.
        assertTrue(prefs.getBoolean("onboarding_complete"));
        assertEquals(Splash.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertEquals(FirstActivity.class.getName(), splashTarget());
    }

    @Test
    public void signInStoresTheAccountAndOpensTheDashboard() {
        // signIn blocks until the server's reply has either finished the screen or raised a toast,
        // so the stored values are ready to check.
        FirstActivity first = signIn(R.id.sign_in, "tester@example.com", "secret123");

        assertEquals(Dashboard_New.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // These stored account values come from the test server's sign-in reply for this email
        // address.
        assertEquals("2", prefs.getString("user_id"));
        assertEquals("tester@example.com", prefs.getString("email"));
        assertEquals("Tess", prefs.getString("first_name"));
        assertEquals("1", prefs.getString("demo_userid"));
        // The runners send responses at once only with auto_upload on.
        assertTrue(prefs.getBoolean("auto_upload"));
    }

    @Test
    public void emptyFieldsOrARefusedSignInShowAMessageAndStay() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.sign_in).performClick();
        // Empty fields are refused without a server call, so the toast is already there and no
        // wait is needed.
        assertEquals("Please enter your email and password.", ShadowToast.getTextOfLatestToast());

        first = signIn(R.id.sign_in, "tester@example.com", "wrong");
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        // An absent user_id reads as an empty string, which shows that the refused sign-in stored
        // nothing.
        assertEquals("", prefs.getString("user_id"));
    }

    private FirstActivity signIn(int button, String email, String password) {
        // Fills in email and password, clicks the given button (sign_in or surveyor_sign_in), then
        // waits until the activity finishes or any toast appears. Resetting toasts before the
        // click keeps an earlier toast from being taken as the reply.
        final FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.email)).setText(email);
        ((EditText) first.findViewById(R.id.password)).setText(password);
        ShadowToast.reset();
        first.findViewById(button).performClick();
        TestServer.waitUntil(() -> first.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return first;
    }

    /** Sign-in as a surveyor, the new surveyor's password step, and the surveyor's forms. */
    @Test
    public void surveyorSetsAPasswordAndTakesTheAccountsForms() throws Exception {
        // The nanosecond suffix keeps the name unique among forms already on the server, so
        // position finds this form and no other.
        String name = "Surveyor form " + System.nanoTime();
        String formId = addSurvey("2", name);
        FirstActivity first = signIn(R.id.surveyor_sign_in, "surveyor@example.com", "1234");
        // Surveyor sign-in goes back through Splash instead of opening a screen directly, leaving
        // the choice of the password step to Splash's routing.
        assertEquals(Splash.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", prefs.getString("surveyor_account_id"));

        // Started without an intent, the password screen works from the stored surveyor_account_id
        // alone.
        final SurveyorCredentials credentials = Robolectric.buildActivity(SurveyorCredentials.class).setup().get();
        ((EditText) credentials.findViewById(R.id.password)).setText("1234");
        credentials.findViewById(R.id.save_password).performClick();
        TestServer.waitUntil(credentials::isFinishing);
        assertEquals("0", prefs.getString("is_new_surveyor"));
        assertEquals(SurveyorSurveyListNew.class.getName(), shadowOf(credentials).getNextStartedActivity().getComponent().getClassName());
        // Asking the server directly confirms that the password step changed the account on the
        // server, not only the local is_new_surveyor flag.
        assertEquals("0", post("surveyor_login", new JSONObject().put("email", "surveyor@example.com").put("password", "1234")).getString("is_new_surveyor"));

        final SurveyorSurveyListNew list = Robolectric.buildActivity(SurveyorSurveyListNew.class).setup().get();
        final ListView listView = list.findViewById(R.id.form_list);
        // Rows arrive asynchronously, so the test waits for the named row instead of reading a
        // partly filled adapter.
        TestServer.waitUntil(() -> position(listView, R.id.form_name, name) >= 0);
        int position = position(listView, R.id.form_name, name);
        // performItemClick on a freshly built row view fires the list's item-click listener just
        // as a tap would.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        TestServer.waitUntil(list::isFinishing);
        assertEquals(Question_Answer_Loop.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Choosing a form stores its id as surveyform_id before the runner starts.
        assertEquals(formId, prefs.getString("surveyform_id"));
    }

    /** The dashboard lists the account's forms; a form's buttons take it, share it and open its reports. */
    @Test
    public void dashboardListsTheFormsToTakeShareAndReport() throws Exception {
        String name = "Dashboard form " + System.nanoTime();
        String formId = addSurvey("2", name);
        prefs.putString("user_id", "2");
        prefs.putString("first_name", "Tess");
        final Dashboard_New dashboard = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        final ListView listView = dashboard.findViewById(R.id.form_list);
        TestServer.waitUntil(() -> position(listView, R.id.form_name, name) >= 0);
        // The greeting is built from the stored first_name.
        assertEquals("Hello Tess, here are your surveys.", ((TextView) dashboard.findViewById(R.id.welcome)).getText().toString());
        View row = listView.getAdapter().getView(position(listView, R.id.form_name, name), null, listView);

        // Share starts ShareFormActivity at once with the three extras that ShareFormActivityTest
        // feeds in, so no wait is needed here.
        button(row, "Share").performClick();
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ShareFormActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(formId, share.getStringExtra("survey_form_id"));
        assertEquals(name, share.getStringExtra("survey_form_name"));
        assertNotNull(share.getStringExtra("survey_form_unique_key"));

        button(row, "Reports").performClick();
        // Reports first loads the form, so the test waits with peekNextStartedActivity, which
        // looks at the intent without removing it, before taking the intent.
        TestServer.waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent reports = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ReportStatusActivity.class.getName(), reports.getComponent().getClassName());
        assertEquals(formId, reports.getStringExtra("survey_form_id"));
        assertEquals(name, reports.getStringExtra("survey_form_name"));
        // The report filters read the form's questions from "survey_forms"; the runners' form stays.
        assertTrue(new JSONObject(prefs.getString("survey_forms")).has(formId));
        // Opening reports leaves surveyform_id unset, as the assertion on the empty string shows.
        assertEquals("", prefs.getString("surveyform_id"));
    }

    /** "Take the survey" asks how to run the form; lock mode is left only with the password, and then for good. */
    @Test
    public void takingASurveyInLockModeNeedsThePasswordToLeave() throws Exception {
        // Registers Picasso's provider before any screen that this test reaches uses Picasso.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        String name = "Lock form " + System.nanoTime();
        String formId = addSurvey("2", name);
        // One text question gives the runner something to show once it starts.
        post("addQuestion", new JSONObject().put("survey_form_id", formId).put("qtype", "1").put("text", "Name").put("screen_no", "1"));
        prefs.putString("user_id", "2");
        prefs.putString("email", "tester@example.com");
        prefs.putBoolean("onboarding_complete", true);
        final Dashboard_New dashboard = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        final ListView listView = dashboard.findViewById(R.id.form_list);
        TestServer.waitUntil(() -> position(listView, R.id.form_name, name) >= 0);
        button(listView.getAdapter().getView(position(listView, R.id.form_name, name), null, listView), "Take the survey").performClick();
        AlertDialog how = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's choices are found by their visible text; this pair selects the
        // one-question-a-screen runner in lock mode.
        labelled(how.getWindow().getDecorView(), "One question a screen").performClick();
        labelled(how.getWindow().getDecorView(), "In lock mode").performClick();
        how.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(dashboard::isFinishing);
        // The two choices start Question_answer and store lock mode, so Splash now routes straight
        // back to that runner, as the routing test shows for view type "3".
        assertEquals(Question_answer.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertEquals(formId, prefs.getString("surveyform_id"));
        // survey_forms holds a JSON object keyed by form id whose values are JSON strings, so the
        // entry is parsed twice.
        JSONObject cached = new JSONObject(new JSONObject(prefs.getString("survey_forms")).getString(formId));
        assertEquals(name, cached.getJSONObject("surveyform").getString("name"));
        assertEquals(Question_answer.class.getName(), splashTarget());

        final Question_answer run = Robolectric.buildActivity(Question_answer.class).setup().get();
        run.findViewById(R.id.cancel).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.email)).setText("wrong");
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        TestServer.waitUntil(() -> "Wrong Username Or Passsword.".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the runner open.
        assertFalse(run.isFinishing());
        run.findViewById(R.id.cancel).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.email)).setText("secret123");
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        TestServer.waitUntil(run::isFinishing);
        assertEquals(Dashboard_New.class.getName(), shadowOf(run).getNextStartedActivity().getComponent().getClassName());
        // After the right password, Splash routes to the dashboard, which shows that lock mode was
        // switched off in storage and not only for this run.
        assertEquals(Dashboard_New.class.getName(), splashTarget());
    }

    /** The view under root that shows the label. */
    private static View labelled(View root, String label) {
        // Checks a view before its children, depth first. Buttons and radio buttons match too
        // because they are TextViews, and the label must match exactly. Returns null when no view
        // matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(label)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = labelled(((ViewGroup) root).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void dashboardMenuOpensHelpDemosAndGraphReportAndSignsOut() {
        prefs.putString("user_id", "2");
        Dashboard_New dashboard = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        // The key order of menuEntries gives the menu positions, so indexOf turns a label into the
        // index that clickMenuItem takes; an unknown label gives -1.
        ArrayList<String> entries = new ArrayList<>(dashboard.menuEntries.keySet());

        shadowOf(dashboard).clickMenuItem(entries.indexOf("Help"));
        assertEquals(Help.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        shadowOf(dashboard).clickMenuItem(entries.indexOf("Demo surveys"));
        assertEquals(DemoSurveyList.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        shadowOf(dashboard).clickMenuItem(entries.indexOf("Graph report"));
        assertEquals(GraphReport.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // Signing out must clear user_id, finish the dashboard and open sign-in.
        shadowOf(dashboard).clickMenuItem(entries.indexOf("Sign out"));
        assertEquals(FirstActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs.getString("user_id"));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void helpsLinkIsTheAdminPanelsAddress() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        TextView text = help.findViewById(R.id.create_survey);
        Spanned spanned = (Spanned) text.getText();
        // Takes the first clickable span, and the assertion below requires the text it covers to
        // be the URL itself.
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        assertEquals("https://forms.example/survey",
                spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());

        // Calling onClick directly does what a tap on the span does: it starts an ACTION_VIEW
        // intent for that URL.
        link.onClick(text);
        Intent browser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://forms.example/survey", browser.getDataString());
    }

    /** The demo list shows the demo account's forms; starting one runs it in the pager runner. */
    @Test
    public void demoListStartsADemoRun() throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        prefs.putString("demo_userid", "1");
        final DemoSurveyList demo = Robolectric.buildActivity(DemoSurveyList.class).setup().get();
        final ListView listView = demo.findViewById(R.id.listView1);
        // The adapter can be null until the demo forms arrive, so the wait checks for it before
        // position reads it.
        TestServer.waitUntil(() -> listView.getAdapter() != null && position(listView, R.id.survey_name, "Customer Feedback") >= 0);
        View row = listView.getAdapter().getView(position(listView, R.id.survey_name, "Customer Feedback"), null, listView);
        assertEquals("How was your visit?", ((TextView) row.findViewById(R.id.survey_description)).getText().toString());

        row.findViewById(R.id.start_survey_layout).performClick();
        Intent start = shadowOf(demo).getNextStartedActivity();
        assertEquals(Question_Answer_Loop_Demo.class.getName(), start.getComponent().getClassName());
        // The "demo" view_type tells the runner it was started from the demo list.
        assertEquals("demo", start.getStringExtra("view_type"));

        final Question_Answer_Loop_Demo run = Robolectric.buildActivity(Question_Answer_Loop_Demo.class, start).setup().get();
        // The demo runner fetches and caches the form, then finishes and hands over to
        // Question_Answer_Loop.
        TestServer.waitUntil(run::isFinishing);
        assertEquals(Question_Answer_Loop.class.getName(), shadowOf(run).getNextStartedActivity().getComponent().getClassName());
        String formId = start.getStringExtra("surveyform_id");
        assertEquals(formId, prefs.getString("surveyform_id"));
        JSONObject cached = new JSONObject(new JSONObject(prefs.getString("survey_forms")).getString(formId));
        // The cached demo form must carry all five of its questions.
        assertEquals(5, cached.getJSONArray("questionnaire").length());
    }

    private static int position(ListView listView, int textId, String text) {
        // Builds each row through getView with no recycled view and compares the text in the given
        // field. Returns -1 when nothing matches, including when the adapter is empty.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    private static Button button(View row, String label) {
        // Each child of form_actions is cast to Button. When no label matches, the method throws
        // an AssertionError naming the label, so the test fails with a readable message.
        ViewGroup actions = row.findViewById(R.id.form_actions);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (((Button) actions.getChildAt(i)).getText().toString().equals(label)) {
                return (Button) actions.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** A form made through the server's own addSurvey; its id. */
    private static String addSurvey(String userid, String name) throws Exception {
        // Returns surveyform_id from the server's addSurvey reply as the new form's id.
        return post("addSurvey", new JSONObject().put("userid", userid).put("name", name).put("description", "made by a test"))
                .getString("surveyform_id");
    }
}
