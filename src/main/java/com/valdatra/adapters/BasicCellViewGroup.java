package com.valdatra.adapters;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The base of the table's cell views: a frame the subclasses fill with their own views. A cell
 * bound as a header remembers its column and reads its text to accessibility services.
 */
public class BasicCellViewGroup
    extends FrameLayout
    implements TableFixHeaderAdapter.HeaderBinder<String>
{
    public int column;

    public BasicCellViewGroup(Context context)
    {
        super(context);
    }

    @Override
    public void bindHeader(String entity, int column)
    {
        this.column = column;
        setContentDescription(entity);
    }
}
