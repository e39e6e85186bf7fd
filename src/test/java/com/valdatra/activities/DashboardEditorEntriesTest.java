package com.valdatra.activities;

import static com.valdatra.activities.EditorTestSupport.USER;
import static com.valdatra.activities.EditorTestSupport.form;
import static com.valdatra.activities.EditorTestSupport.newForm;
import static com.valdatra.activities.EditorTestSupport.questions;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valdatra.R;
import com.valdatra.TestServer;
import com.valdatra.utilities.StoredSharedpreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DashboardEditorEntriesTest {

    static String editedForm(Dashboard_New dashboard) {
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NewSurveyActivityWithoutScreen.class.getName(), next.getComponent().getClassName());
        return StoredSharedpreferences.getInstance(RuntimeEnvironment.getApplication()).getString("survey_form_id_new");
    }

    static void menu(Dashboard_New dashboard, String entry) {
        shadowOf(dashboard).clickMenuItem(new ArrayList<>(dashboard.menuEntries.keySet()).indexOf(entry));
    }

    @Test
    public void aFormOpensInTheEditor() throws Exception {
        String name = "Edit me " + System.nanoTime();
        String id = newForm(name);
        Dashboard_New dashboard = Robolectric.buildActivity(Dashboard_New.class).setup().get();
        ListView forms = dashboard.findViewById(R.id.form_list);
        TestServer.waitUntil(() -> forms.getAdapter().getCount() > 0 && row(forms, name) != null);
        for (View b : row(forms, name).getTouchables()) {
            if (b instanceof Button && ((Button) b).getText().toString().equals("Edit")) b.performClick();
        }
        assertEquals(id, editedForm(dashboard));
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static View row(ListView forms, String name) {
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
        find(ask.getWindow().getDecorView(), EditText.class).setText("Blank one");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        String blank = editedForm(dashboard);
        assertEquals("Blank one", form(blank).getJSONObject("surveyform").getString("name"));
        assertEquals(0, questions(blank).length());

        menu(dashboard, "New survey from a template");
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        TestServer.waitUntil(() -> list.getChildCount() > 0);
        assertEquals("Customer Feedback", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).performClick();
        TestServer.waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        String copy = editedForm(dashboard);
        assertEquals("Customer Feedback", form(copy).getJSONObject("surveyform").getString("name"));
        assertEquals(USER, form(copy).getJSONObject("surveyform").getString("user_id"));
        assertEquals(5, questions(copy).length());
    }
}
