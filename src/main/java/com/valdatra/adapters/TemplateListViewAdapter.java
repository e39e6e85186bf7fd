/*
 * List adapter over a JSONArray of template objects that shows each object's "name" in a monospace
 * row. getItem returns the object at a position, and getItemId parses that object's "id" string
 * into a long. On JSON read errors the methods fall back to null, zero or the layout's own text
 * instead of throwing.
 */
package com.valdatra.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdatra.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateListViewAdapter
    extends BaseAdapter
{
    // Declare Variables
    LayoutInflater inflater;

    JSONArray filtered_template;

    public TemplateListViewAdapter(JSONArray filtered_template, LayoutInflater inflater, Context context)
    {
        this.inflater = inflater;
        this.filtered_template = filtered_template;
    }

    @Override
    public int getCount()
    {
        return filtered_template.length();
    }

    @Override
    public Object getItem(int position)
    {
        JSONObject jsonObject = null;
        try
        {
            jsonObject = filtered_template.getJSONObject(position);
        }
        catch (JSONException e)
        {
            // A bad position or a non-object entry is printed and logged, and null is returned.
            e.printStackTrace();
            Log.d("dev_feedbackadpter", e.getMessage());
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position)
    {
        long id = 0;
        try
        {
            // The id is stored as a string and parsed, so "42" becomes 42L; a JSON error leaves
            // the result at 0.
            id = Long.parseLong(filtered_template.getJSONObject(position).getString("id"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated for every position.
        View rowView = inflater.inflate(R.layout.mylist1_demo, null);

        // Locate the TextView in mylist1_demo.xml
        TextView txtName = (TextView) rowView.findViewById(R.id.name);
        txtName.setTypeface(Typeface.MONOSPACE);

        try
        {
            // If "name" is missing, the exception is printed and the row keeps the layout's
            // default text.
            txtName.setText(filtered_template.getJSONObject(position).getString("name"));
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        return rowView;
    }

}
