/*
 * Header cell view for a fixed-header table: it inflates a one-text layout into itself and shows
 * the given string, both for the first header and for column headers.
 */
package com.valdatra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.valdatra.R;

public class FirstHeaderCellViewGroup
    extends BasicCellViewGroup
    implements TableFixHeaderAdapter.FirstHeaderBinder<String>, TableFixHeaderAdapter.HeaderBinder<String>
{
    public TextView textView;

    public FirstHeaderCellViewGroup(Context context, int index)
    {
        super(context);
        // With this as root and attachToRoot true, the layout becomes this group's child, so text1
        // is found on this.
        LayoutInflater.from(context).inflate(R.layout.header_cell_layout, this, true);
        textView = (TextView) findViewById(R.id.text1);
    }

    @Override
    public void bindFirstHeader(String entity)
    {
        textView.setText(entity);
    }

    @Override
    public void bindHeader(String entity, int column)
    {
        // The base class handles the column first, and only then is the text set.
        super.bindHeader(entity, column);
        textView.setText(entity);
    }
}
