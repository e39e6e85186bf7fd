/*
 * Backs a list view with a JSON array of responses. Each row shows a reverse-counted title and the
 * response's submit time, and each item id comes from the response's "id" when that parses as a
 * number.
 */
package com.valdatra.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdatra.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per response of the all_responses array. Rows are numbered as ResponseDetailsActivity
 * numbers them: position 0 is "Response N", the last position "Response 1".
 */
public class ResponseListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    JSONArray responses;

    public ResponseListAdapter(Context context, JSONArray responses) {
        this.inflater = LayoutInflater.from(context);
        this.responses = responses;
    }

    @Override
    public int getCount() {
        // A null array shows an empty list rather than failing.
        return responses == null ? 0 : responses.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the entry is not a JSON object, which getItemId and getView both
        // handle.
        try {
            return responses.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        JSONObject response = (JSONObject) getItem(position);
        try {
            // An id of "42" gives 42, while a missing or non-numeric id such as "abc" falls back
            // to the position.
            return response == null ? position : Long.parseLong(response.getString("id"));
        } catch (Exception e) {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView != null ? convertView : inflater.inflate(R.layout.response_list_item, parent, false);
        TextView title = (TextView) rowView.findViewById(R.id.response_item_title);
        TextView time = (TextView) rowView.findViewById(R.id.response_item_time);
        // With 3 responses, positions 0, 1 and 2 read Response 3, 2 and 1.
        title.setText("Response " + (getCount() - position));
        JSONObject response = (JSONObject) getItem(position);
        // Uses submit_time, else createTime, else an empty string when neither is present.
        String submitted = response == null ? "" : response.optString("submit_time", response.optString("createTime"));
        time.setText(submitted);
        return rowView;
    }
}
