package com.valdatra.activities;

import static com.valdatra.TestServer.post;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdatra.TestServer;
import com.valdatra.utilities.StoredSharedpreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Data for the editor tests, made through the stand-in server's own endpoints, and screen helpers. */
final class EditorTestSupport {
    static final String USER = "2";

    static {
        TestServer.start();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    private EditorTestSupport() {
    }

    /** A new empty form of the test user, made the one being edited. */
    static String newForm(String name) throws Exception {
        String id = post("addSurvey/v2", new JSONObject().put("userid", USER).put("name", name)).getString("surveyform_id");
        StoredSharedpreferences prefs = StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("user_id", USER);
        prefs.putString("survey_form_id_new", id);
        return id;
    }

    static String addQuestion(String formId, JSONObject body) throws Exception {
        return post("addQuestion/v2", body.put("survey_form_id", formId)).getString("qqid");
    }

    static JSONObject form(String formId) throws Exception {
        return post("surveyform/v2", new JSONObject().put("surveyform_id", formId)).getJSONObject("data");
    }

    static JSONArray questions(String formId) throws Exception {
        return form(formId).getJSONArray("questionnaire");
    }

    /** Opens the editor as the dashboard does and waits until the form's questions are drawn. */
    static NewSurveyActivityWithoutScreen openEditor() {
        NewSurveyActivityWithoutScreen editor = Robolectric.buildActivity(NewSurveyActivityWithoutScreen.class).setup().get();
        ViewGroup parent = editor.findViewById(com.valdatra.R.id.screen_question_parent_layout);
        TestServer.waitUntil(() -> parent.getChildCount() > 0);
        return editor;
    }

    /** The editor started next by a screen that returns to it, opened and loaded. */
    static NewSurveyActivityWithoutScreen followToEditor(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(NewSurveyActivityWithoutScreen.class.getName())) {
            throw new AssertionError("the editor was not started again: " + next);
        }
        return openEditor();
    }

    /** Every text shown under a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The card of the question whose first text is numberedText in the editor. */
    static View card(NewSurveyActivityWithoutScreen editor, String numberedText) {
        ViewGroup parent = editor.findViewById(com.valdatra.R.id.screen_question_parent_layout);
        for (int i = 0; i < parent.getChildCount(); i++) {
            List<String> t = texts(parent.getChildAt(i));
            if (!t.isEmpty() && t.get(0).equals(numberedText)) return parent.getChildAt(i);
        }
        throw new AssertionError("no card " + numberedText + " in " + texts(parent));
    }

    /** Opens the question menu on the card whose first text is numberedText and taps an item. */
    static void questionMenu(NewSurveyActivityWithoutScreen editor, String numberedText, int item) {
        card(editor, numberedText).findViewById(com.valdatra.R.id.imageView9).performClick();
        sheetItem(editor, item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps an item of the menu sheet the editor has just been asked to open. */
    static void sheetItem(NewSurveyActivityWithoutScreen editor, int item) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment)
                editor.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment");
        sheet.getView().findViewById(item).performClick();
    }
}
