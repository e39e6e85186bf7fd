package com.valdatra.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.valdatra.R;
import com.valdatra.models.Cell;
import com.valdatra.models.ColumnHeader;
import com.valdatra.models.RowHeader;

/**
 * Shows ColumnHeader, RowHeader and Cell models as text, with one holder class each; each getData
 * result is shown as plain text.
 */
public class MyTableViewAdapter
    extends AbstractTableAdapter<ColumnHeader, RowHeader, Cell>
{
    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType)
    {
        // Get Cell xml layout
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_cell_layout, parent, false);

        // Create a custom ViewHolder for a Cell item.
        return new MyCellViewHolder(layout);
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Cell cellItemModel, int columnPosition, int rowPosition)
    {
        // The cast holds because getCellItemViewType is always 0, so every holder here comes from
        // onCreateCellViewHolder.
        MyCellViewHolder viewHolder = (MyCellViewHolder) holder;

        // Bind your cell data on the ViewHolder
        viewHolder.cell_textview.setText(cellItemModel.getData());

        // If your TableView should have auto resize for cells & columns.
        // Then you should consider the below lines. Otherwise, you can ignore them.
        // It is necessary to remeasure itself.
        viewHolder.cell_container.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        viewHolder.cell_textview.requestLayout();
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType)
    {
        // Get Column Header xml Layout
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_column_header_layout, parent, false);

        // Create a ColumnHeader ViewHolder
        return new MyColumnHeaderViewHolder(layout);
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, ColumnHeader columnHeaderItemModel, int columnPosition)
    {
        MyColumnHeaderViewHolder columnHeaderViewHolder = (MyColumnHeaderViewHolder) holder;

        // Bind Column Header data
        columnHeaderViewHolder.cell_textview.setText(columnHeaderItemModel.getData());

        // It is necessary to remeasure itself.
        columnHeaderViewHolder.column_header_container.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        columnHeaderViewHolder.cell_textview.requestLayout();

    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType)
    {
        // Get Row Header xml Layout
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_row_header_layout, parent, false);

        // Create a Row Header ViewHolder
        return new MyRowHeaderViewHolder(layout);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, RowHeader rowHeaderItemModel, int rowPosition)
    {
        // Unlike cells and column headers, the row header width is not reset here, so it keeps the
        // width from its layout.
        MyRowHeaderViewHolder rowHeaderViewHolder = (MyRowHeaderViewHolder) holder;

        // Bind Row Header data
        rowHeaderViewHolder.cell_textview.setText(rowHeaderItemModel.getData());

    }

    /**
     * Inflated for the top-left corner; there is no model to bind to it.
     */
    @Override
    public View onCreateCornerView(ViewGroup parent)
    {
        // Get Corner xml layout
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_corner_layout, parent, false);
    }

    /**
     * Every column header uses one layout. A second layout needs its own id here and a matching
     * branch in onCreateColumnHeaderViewHolder. Otherwise a holder from one layout can be bound to
     * another.
     */
    @Override
    public int getColumnHeaderItemViewType(int position)
    {
        // The unique ID for this type of column header item
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int position)
    {
        // The unique ID for this type of row header item
        return 0;
    }

    /**
     * The same rule applies to cells: onBindCellViewHolder always casts to MyCellViewHolder, so a
     * new type must be handled there first.
     */
    @Override
    public int getCellItemViewType(int position)
    {
        // The unique ID for this type of cell item
        return 0;
    }

    /**
     * Keeps the container whose width is reset on every bind, and the text view for the cell data.
     */
    class MyCellViewHolder
        extends AbstractViewHolder
    {
        final LinearLayout cell_container;

        final TextView cell_textview;


        public MyCellViewHolder(View itemView)
        {
            super(itemView);
            // These ids must exist in table_view_cell_layout, or findViewById returns null.
            cell_container = (LinearLayout) itemView.findViewById(R.id.cell_container);
            cell_textview = (TextView) itemView.findViewById(R.id.cell_data);
        }

    }

    class MyColumnHeaderViewHolder
        extends AbstractViewHolder
    {
        final TextView cell_textview;

        final LinearLayout column_header_container;

        public MyColumnHeaderViewHolder(View itemView)
        {
            super(itemView);
            column_header_container = (LinearLayout) itemView.findViewById(R.id.column_header_container);
            cell_textview = (TextView) itemView.findViewById(R.id.column_header_textView);
        }

    }

    class MyRowHeaderViewHolder
        extends AbstractViewHolder
    {
        final TextView cell_textview;

        public MyRowHeaderViewHolder(View itemView)
        {
            super(itemView);
            cell_textview = (TextView) itemView.findViewById(R.id.row_header_textView);
        }

    }
}
