/*
 * Lets the user reorder a form's questions by dragging and then saves the new order. onCreate zips
 * two parallel intent extras, question ids and question texts, into id/text pairs for
 * RecyclerListAdapter. It then attaches an ItemTouchHelper built on that adapter, and hands the
 * activity to the adapter as its drag listener so that onStartDrag forwards each drag to the
 * helper. save_order reads the adapter's current order and posts it together with ids taken from
 * shared preferences.
 */
package com.valdatra.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdatra.R;
import com.valdatra.adapters.RecyclerListAdapter;
import com.valdatra.helper.OnStartDragListener;
import com.valdatra.helper.SimpleItemTouchHelperCallback;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reorders the form's top-level questions by dragging their handles. Save sends the new order and
 * returns to the editor, which reloads the form.
 */
public class RearrangeQuestion extends AppCompatActivity implements OnStartDragListener {

    /**
     * save_order reads the current on-screen order back from this adapter through getItemArray.
     */
    RecyclerListAdapter listAdapter;
    /**
     * This is created in onCreate, so onStartDrag must not be reached before onCreate has run.
     */
    ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rearrange_question);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ArrayList<Integer> listOfQuestions = getIntent().getIntegerArrayListExtra("listofquestions");
        ArrayList<String> listOfQuestionText = getIntent().getStringArrayListExtra("listofquestionstext");
        ArrayList<Pair<Long, String>> pairsArrayList = new ArrayList<>();
        // A missing id extra yields an empty list. The text list is indexed at the same position,
        // so it must be at least as long as the id list.
        for (int i = 0; listOfQuestions != null && i < listOfQuestions.size(); i++) {
            // Integer ids are widened to Long for the pair, e.g. ids [12, 7] with texts [Age,
            // Name] give (12, Age) then (7, Name).
            pairsArrayList.add(new Pair<>(Long.valueOf(listOfQuestions.get(i)), listOfQuestionText.get(i)));
        }
        listAdapter = new RecyclerListAdapter(this, this, pairsArrayList, false, true);
        RecyclerView dataList = findViewById(R.id.recyclerView);
        dataList.setHasFixedSize(true);
        dataList.setAdapter(listAdapter);
        dataList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mItemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(listAdapter));
        mItemTouchHelper.attachToRecyclerView(dataList);
        findViewById(R.id.save_rearrangement_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_order();
            }
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /** Posts the question ids in their new order; on success the editor is shown again. */
    void save_order() {
        JSONObject body = new JSONObject();
        try {
            JSONArray questions = new JSONArray();
            for (Pair<Long, String> item : listAdapter.getItemArray()) {
                // Ids go out in displayed order, e.g. after question 7 is dragged above question
                // 12 the array is [7, 12].
                questions.put(item.first);
            }
            body.put("userid", StoredSharedpreferences.getInstance(this).getString("user_id"));
            body.put("survey_form_id", StoredSharedpreferences.getInstance(this).getString("survey_form_id_new"));
            body.put("screen_no", "1");
            body.put("questions", questions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The post comes after the try block, so it is sent even if a put threw, carrying whatever
        // fields were added before that.
        SurveyFormLoader.saveAndReturnToEditor(this, Constant.updateScreenQuestionOnServer, body, "Saving order...");
    }
}
