package com.valdatra.activities;

import android.os.Bundle;
import android.view.View;

import com.evrencoskun.tableview.TableView;
import com.valdatra.R;
import com.valdatra.adapters.MyTableViewAdapter;
import com.valdatra.adapters.MyTableViewListener;
import com.valdatra.models.Cell;
import com.valdatra.models.ColumnHeader;
import com.valdatra.models.RowHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows all responses of one survey form as a table: one row per response, one column per
 * question chosen in ResponseFilterActivity, then the fixed columns (response id, times, device,
 * location). The date range and questions come from the filter through shared preferences.
 */
public class ResponseTableActivity extends FilteredResponsesActivity {
    TableView tableView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_response_table);

        tableView = findViewById(R.id.tableview);
        tableView.setTableViewListener(new MyTableViewListener());
        start();
    }

    @Override
    void clearData() {
        tableView.setVisibility(View.GONE);
    }

    /**
     * data holds questions (7 fixed titles, then one per question), qid (one per question) and
     * responses (one array of cell texts per response, in the order of questions).
     */
    @Override
    void generate(JSONObject data) throws JSONException {
        JSONArray questions = data.getJSONArray("questions");
        JSONArray responses = data.getJSONArray("responses");
        JSONArray qid = data.getJSONArray("qid");
        List<String> selected = Arrays.asList(selected_question_ids.split(","));

        // Chosen question columns first, then the 7 fixed columns.
        List<Integer> columns = new ArrayList<>();
        for (int q = 7; q < questions.length(); q++)
            if (selected.contains(qid.getString(q - 7)))
                columns.add(q);
        for (int q = 0; q < 7 && q < questions.length(); q++)
            columns.add(q);

        List<ColumnHeader> columnHeaders = new ArrayList<>();
        for (int q : columns)
            columnHeaders.add(new ColumnHeader(questions.getString(q)));
        List<RowHeader> rowHeaders = new ArrayList<>();
        List<List<Cell>> cells = new ArrayList<>();
        for (int a = 0; a < responses.length(); a++) {
            JSONArray array = responses.getJSONArray(a);
            rowHeaders.add(new RowHeader(String.valueOf(a + 1)));
            List<Cell> row = new ArrayList<>();
            for (int q : columns)
                row.add(new Cell(array.optString(q)));
            cells.add(row);
        }

        MyTableViewAdapter adapter = new MyTableViewAdapter();
        tableView.setAdapter(adapter);
        adapter.setAllItems(columnHeaders, rowHeaders, cells);
        noDataAvailable.setVisibility(View.GONE);
        tableView.setVisibility(View.VISIBLE);
    }
}
