/*
 * Lists the forms for the stored surveyor user id and starts a survey on the form the user taps.
 * getFormList posts the user id to Constant.surveyforms, then replaces the forms array with the
 * response's "data" and tells the adapter to redraw. The adapter reads the forms field on every
 * call, so rows follow whatever array is current. Tapping a row passes that form's id to
 * SurveyFormLoader.load, and when loading finishes the activity chosen by SurveyFormLoader.runner
 * starts in place of this list.
 */
package com.valdatra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valdatra.R;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A surveyor's home: the forms of the account the surveyor works for. Picking one fetches and
 * caches it and starts the survey as the dashboard does.
 */
public class SurveyorSurveyListNew extends AppCompatActivity {

    ListView listView;
    /**
     * Starts empty so the adapter shows no rows until the first response arrives.
     */
    JSONArray forms = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveyor_survey_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        listView = (ListView) findViewById(R.id.form_list);
        listView.setAdapter(new FormAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is the index into forms, which is how the adapter maps rows.
                takeSurvey(forms.optJSONObject(position).optString("id"));
            }
        });
        getFormList();
    }

    void getFormList() {
        JSONObject body = new JSONObject();
        try {
            body.put("userid", StoredSharedpreferences.getInstance(this).getString("surveyor_userid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SurveyFormLoader.post(this, Constant.surveyforms, body, new SurveyFormLoader.Success() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // A response without a "data" array throws from onSuccess, and the list keeps its
                // previous forms.
                forms = response.getJSONArray("data");
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    void takeSurvey(String surveyform_id) {
        SurveyFormLoader.load(this, StoredSharedpreferences.getInstance(this).getString("surveyor_userid"), surveyform_id, new Runnable() {
            @Override
            public void run() {
                // SurveyFormLoader.runner picks the activity class that runs the loaded form.
                startActivity(new Intent(SurveyorSurveyListNew.this, SurveyFormLoader.runner(SurveyorSurveyListNew.this)));
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only one item is added, and onOptionsItemSelected does not check which item was chosen,
        // so any selection signs out.
        menu.add("Sign out");
        return true;
    }

    /** Sign out: forgets the surveyor and starts over at the signed-out screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only "surveyor_account_id" is cleared; "surveyor_userid" and the other stored keys are
        // left as they are.
        StoredSharedpreferences.getInstance(this).putString("surveyor_account_id", null);
        Intent intent = new Intent(this, FirstActivity.class);
        // Clearing the task removes every screen of the session, so Back cannot return to the
        // surveyor's list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        return true;
    }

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
            View row = getLayoutInflater().inflate(R.layout.surveyor_form_item, parent, false);
            JSONObject form = forms.optJSONObject(position);
            ((TextView) row.findViewById(R.id.form_name)).setText(form.optString("name"));
            ((TextView) row.findViewById(R.id.form_description)).setText(form.optString("description"));
            return row;
        }
    }
}
