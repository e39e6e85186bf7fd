package com.valdatra.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdatra.R;
import com.valdatra.adapters.TemplateRecycleViewAdapter;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in home. It lists the account's forms with one button per entry of formActions on
 * each, and a menu made of menuEntries. A screen that a form or the menu opens adds one entry in
 * addEntries.
 */
public class Dashboard_New extends AppCompatActivity {

    /** What a form's button does; form is the form's entry of the surveyforms list. */
    public interface FormAction {
        void open(JSONObject form) throws JSONException;
    }

    /** The buttons on each form, by label, in order. */
    final Map<String, FormAction> formActions = new LinkedHashMap<>();
    /** The menu, by label, in order. */
    final Map<String, Runnable> menuEntries = new LinkedHashMap<>();

    ListView listView;
    TextView empty;
    JSONArray forms = new JSONArray();

    void addEntries() {
        formActions.put("Take the survey", new FormAction() {
            @Override
            public void open(JSONObject form) throws JSONException {
                takeSurvey(form.getString("id"));
            }
        });
        formActions.put("Share", opensForm(ShareFormActivity.class));
        formActions.put("Reports", new FormAction() {
            @Override
            public void open(final JSONObject form) throws JSONException {
                SurveyFormLoader.load(Dashboard_New.this, StoredSharedpreferences.getInstance(Dashboard_New.this).getString("user_id"), form.getString("id"), false, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            opensForm(ReportStatusActivity.class).open(form);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        formActions.put("Edit", new FormAction() {
            @Override
            public void open(JSONObject form) throws JSONException {
                openEditor(form.getString("id"));
            }
        });

        menuEntries.put("New survey", new Runnable() {
            @Override
            public void run() {
                newSurvey();
            }
        });
        menuEntries.put("New survey from a template", new Runnable() {
            @Override
            public void run() {
                templates();
            }
        });

        menuEntries.put("Help", opens(Help.class));
        menuEntries.put("Demo surveys", opens(DemoSurveyList.class));
        menuEntries.put("Graph report", opens(GraphReport.class));
        menuEntries.put("Sign out", new Runnable() {
            @Override
            public void run() {
                signOut();
            }
        });
    }

    /** A form's button that starts the screen with the form's id, name and unique key. */
    FormAction opensForm(final Class<?> screen) {
        return new FormAction() {
            @Override
            public void open(JSONObject form) throws JSONException {
                startActivity(new Intent(Dashboard_New.this, screen)
                        .putExtra("survey_form_id", form.getString("id"))
                        .putExtra("survey_form_name", form.getString("name"))
                        .putExtra("survey_form_unique_key", form.getString("unique_key")));
            }
        };
    }

    /** A menu entry that starts the screen. */
    Runnable opens(final Class<?> screen) {
        return new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Dashboard_New.this, screen));
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        addEntries();

        listView = (ListView) findViewById(R.id.form_list);
        empty = (TextView) findViewById(R.id.empty_forms);
        ((TextView) findViewById(R.id.welcome)).setText("Hello " + StoredSharedpreferences.getInstance(this).getString("first_name") + ", here are your surveys.");
        listView.setAdapter(new FormAdapter());
    }

    /** Reloads the list each time the dashboard comes back, so forms made elsewhere show. */
    @Override
    protected void onResume() {
        super.onResume();
        getFormList();
    }

    /** The account's forms from Constant.surveyforms (body userid). */
    void getFormList() {
        JSONObject body = new JSONObject();
        try {
            body.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SurveyFormLoader.post(this, Constant.surveyforms, body, new SurveyFormLoader.Success() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                forms = response.getJSONArray("data");
                empty.setVisibility(forms.length() == 0 ? View.VISIBLE : View.GONE);
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks how to run the form: one question a screen (questionnaire_view_type "3") or pages ("2"),
     * and normally, in lock mode or in kiosk mode. Stores the choice, fetches and caches the form,
     * then starts the runner questionnaire_view_type picks.
     */
    void takeSurvey(final String surveyform_id) {
        final RadioGroup runner = choices("One question a screen", "Pages");
        runner.check(StoredSharedpreferences.getInstance(this).getString("questionnaire_view_type").equals("3") ? 1 : 2);
        final RadioGroup mode = choices("Normally", "In lock mode", "In kiosk mode");
        mode.check(1);
        LinearLayout both = new LinearLayout(this);
        both.setOrientation(LinearLayout.VERTICAL);
        both.addView(runner);
        both.addView(mode);
        new AlertDialog.Builder(this).setTitle("Take the survey").setView(both).setNegativeButton("Cancel", null)
                .setPositiveButton("Start", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoredSharedpreferences prefs = StoredSharedpreferences.getInstance(Dashboard_New.this);
                        prefs.putString("questionnaire_view_type", runner.getCheckedRadioButtonId() == 1 ? "3" : "2");
                        prefs.putBoolean("open_in_lock", mode.getCheckedRadioButtonId() == 2);
                        prefs.putBoolean("open_in_kiosk", mode.getCheckedRadioButtonId() == 3);
                        prefs.putBoolean("kiosk_mode", mode.getCheckedRadioButtonId() != 1);
                        SurveyFormLoader.load(Dashboard_New.this, prefs.getString("user_id"), surveyform_id, new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(Dashboard_New.this, SurveyFormLoader.runner(Dashboard_New.this)));
                                finish();
                            }
                        });
                    }
                }).show();
    }

    /** Radio buttons with the labels, whose ids are their places from 1, set in from the dialog's edges. */
    RadioGroup choices(String... labels) {
        RadioGroup group = new RadioGroup(this);
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        group.setPadding(pad, pad / 2, pad, 0);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i + 1);
            button.setText(labels[i]);
            group.addView(button);
        }
        return group;
    }

    /** Opens the survey editor on the form. */
    void openEditor(String surveyform_id) {
        StoredSharedpreferences.getInstance(this).putString("survey_form_id_new", surveyform_id);
        startActivity(new Intent(this, NewSurveyActivityWithoutScreen.class));
    }

    /** Asks for a name, makes the form through Constant.addSurvey and opens it in the editor. */
    void newSurvey() {
        final EditText name = new EditText(this);
        name.setHint("Survey name");
        new AlertDialog.Builder(this).setTitle("New survey").setView(name).setNegativeButton("Cancel", null)
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject body = new JSONObject();
                        try {
                            body.put("userid", StoredSharedpreferences.getInstance(Dashboard_New.this).getString("user_id"));
                            body.put("name", name.getText().toString().trim());
                            body.put("description", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SurveyFormLoader.post(Dashboard_New.this, Constant.addSurvey, body, opensNewForm());
                    }
                }).show();
    }

    /** Lists Constant.templates with TemplateRecycleViewAdapter; a tapped one is copied through Constant.surveyform_copy and opened. */
    void templates() {
        final JSONObject body = new JSONObject();
        try {
            body.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SurveyFormLoader.post(this, Constant.templates, body, new SurveyFormLoader.Success() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                final JSONArray templates = response.getJSONArray("data");
                final RecyclerView list = new RecyclerView(Dashboard_New.this);
                list.setLayoutManager(new LinearLayoutManager(Dashboard_New.this));
                list.setAdapter(new TemplateRecycleViewAdapter(templates));
                final AlertDialog dialog = new AlertDialog.Builder(Dashboard_New.this).setTitle("Choose a template").setView(list).show();
                list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(final View row) {
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                try {
                                    body.put("surveyform_id", templates.getJSONObject(list.getChildAdapterPosition(row)).getString("id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                SurveyFormLoader.post(Dashboard_New.this, Constant.surveyform_copy, body, opensNewForm());
                            }
                        });
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(View row) {
                    }
                });
            }
        });
    }

    /** Opens the editor on the form an answer names in "surveyform_id". */
    SurveyFormLoader.Success opensNewForm() {
        return new SurveyFormLoader.Success() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                openEditor(response.getString("surveyform_id"));
            }
        };
    }

    /** Forgets the signed-in account and starts over at the signed-out screen. */
    void signOut() {
        StoredSharedpreferences.getInstance(this).putString("user_id", null);
        Intent intent = new Intent(this, FirstActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int id = 0;
        for (String label : menuEntries.keySet()) {
            menu.add(Menu.NONE, id, id, label);
            id++;
        }
        return true;
    }

    /** Item ids are the entries' places in menuEntries. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() < 0 || item.getItemId() >= menuEntries.size()) {
            return super.onOptionsItemSelected(item);
        }
        new ArrayList<>(menuEntries.values()).get(item.getItemId()).run();
        return true;
    }

    /** One row per form: its name, description and a button per form action. */
    class FormAdapter extends BaseAdapter {

        public int getCount() {
            return forms.length();
        }

        public Object getItem(int position) {
            return forms.optJSONObject(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = getLayoutInflater().inflate(R.layout.dashboard_form_item, parent, false);
            final JSONObject form = forms.optJSONObject(position);
            ((TextView) row.findViewById(R.id.form_name)).setText(form.optString("name"));
            ((TextView) row.findViewById(R.id.form_description)).setText(form.optString("description"));
            LinearLayout actions = row.findViewById(R.id.form_actions);
            for (final Map.Entry<String, FormAction> action : formActions.entrySet()) {
                Button button = (Button) getLayoutInflater().inflate(R.layout.dashboard_form_action, actions, false);
                button.setText(action.getKey());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            action.getValue().open(form);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                actions.addView(button);
            }
            return row;
        }
    }
}
