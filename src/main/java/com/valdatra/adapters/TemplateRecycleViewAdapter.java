/*
 * RecyclerView adapter over a JSONArray of templates. Each row shows the object's "name" and its
 * "description", or one of three fixed prompts when the description is absent, empty or JSON null.
 * Rows use the same layout as the list adapter, and both text views are looked up once in the view
 * holder.
 */
package com.valdatra.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdatra.R;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateRecycleViewAdapter
    extends RecyclerView.Adapter<TemplateRecycleViewAdapter.MyViewHolder>
{
    // Declare Variables
    LayoutInflater inflater;

    JSONArray filtered_template;

    public TemplateRecycleViewAdapter(JSONArray filtered_template)
    {
        this.filtered_template = filtered_template;
    }

    /**
     * Holds the row's two text views so that binding does not search the layout again.
     */
    public class MyViewHolder
        extends RecyclerView.ViewHolder
    {
        public TextView name;

        public TextView description;

        public MyViewHolder(View view)
        {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            description = (TextView) view.findViewById(R.id.description);
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mylist1_demo, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        JSONObject mJsonObject = null;
        try
        {
            // A JSON error here is only printed, which leaves mJsonObject null.
            mJsonObject = filtered_template.getJSONObject(position);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        try
        {
            // If "name" is missing, getString throws, the description step is skipped, and a
            // recycled row keeps its earlier description.
            holder.name.setText(mJsonObject.getString("name"));
            // getString returns the text "null" for a JSON null, so a JSON null, like a missing
            // description, is treated like an empty one and the row gets a default text.
            if (mJsonObject.has("description") && !mJsonObject.getString("description")
                .equals("null") && !mJsonObject.getString("description").equals(""))
            {
                holder.description.setText(mJsonObject.getString("description"));
            }
            else
            {
                // No description: show one of three default texts at random
                int rand = new Random().nextInt(3);
                // nextInt(3) yields 0, 1 or 2: 1 and 2 pick the first two texts, and 0 falls
                // through to the last. A new Random is made on each bind, so the same row can show
                // a different prompt when it is bound again.
                if (rand == 1)
                {
                    holder.description.setText("Kindly fill this short survey and help us serve you better");
                }
                else if (rand == 2)
                {
                    holder.description.setText("Let us know your experience");
                }
                else
                {
                    holder.description.setText("Kindly let us know your honest feedback");
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        // The row count is the array's length at the moment of the call.
        return filtered_template.length();
    }
}
