/*
 * Shows String items in FirstHeaderCellViewGroup cells: the corner is built with -1 and every
 * other cell with 0. The column count is capped at the constructor's value. Every column and row
 * takes one width and one height, read from dimension resources when the adapter is constructed.
 */
package com.valdatra.adapters;

import android.content.Context;
import android.content.res.Resources;

import com.valdatra.R;

/**
 * A TableFixHeaderAdapter of texts shown in FirstHeaderCellViewGroup cells, with the given number
 * of columns, all of the table's cell size.
 */
public class BasicTableFixHeaderAdapter
    extends TableFixHeaderAdapter<String, FirstHeaderCellViewGroup, FirstHeaderCellViewGroup>
{
    private final Context context;
    private final int columns;
    private final int width;
    private final int height;

    public BasicTableFixHeaderAdapter(Context context, int columns)
    {
        this.context = context;
        this.columns = columns;
        final Resources res = context.getResources();
        // Read once here, so getWidth and getHeight return the same pixel size for every column
        // and row.
        width = res.getDimensionPixelSize(R.dimen.table_width);
        height = res.getDimensionPixelSize(R.dimen.table_height);
    }

    @Override
    protected FirstHeaderCellViewGroup inflateFirstHeader()
    {
        return new FirstHeaderCellViewGroup(context, -1);
    }

    @Override
    protected FirstHeaderCellViewGroup inflateHeader()
    {
        return new FirstHeaderCellViewGroup(context, 0);
    }

    @Override
    public int getColumnCount()
    {
        // Takes the smaller of the requested count and the header row's size. For example, 5
        // requested with a 3-item header gives 3.
        return Math.min(columns, super.getColumnCount());
    }

    @Override
    public int getWidth(int column)
    {
        return width;
    }

    @Override
    public int getHeight(int row)
    {
        return height;
    }
}
