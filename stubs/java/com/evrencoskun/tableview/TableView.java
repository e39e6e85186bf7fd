// Stand-in for the unserved evrencoskun TableView library: a scrollable grid (corner, column headers, row headers,
// cells) built from the adapter's views with nested LinearLayouts, reporting taps to the ITableViewListener.
package com.evrencoskun.tableview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.listener.ITableViewListener;

import java.util.List;

public class TableView extends FrameLayout {
    private static final int CELL = 0, COLUMN_HEADER = 1, ROW_HEADER = 2;

    private final LinearLayout grid;
    private AbstractTableAdapter adapter;
    private ITableViewListener listener;
    private View lastClicked;
    private long lastClickTime;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        horizontal.addView(grid);
        ScrollView vertical = new ScrollView(context);
        vertical.addView(horizontal);
        addView(vertical, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(AbstractTableAdapter adapter) {
        if (this.adapter != null) this.adapter.setTableView(null);
        this.adapter = adapter;
        if (adapter != null) adapter.setTableView(this);
        rebuild();
    }

    public AbstractTableAdapter getAdapter() {
        return adapter;
    }

    public void setTableViewListener(ITableViewListener listener) {
        this.listener = listener;
    }

    public ITableViewListener getTableViewListener() {
        return listener;
    }

    /** Recreates every view of the table from the adapter's current items. */
    @SuppressWarnings("unchecked")
    public void rebuild() {
        // Every view is created and bound anew on each rebuild, with no recycling, unlike the
        // library, which lays out its parts in RecyclerViews and binds only the items on screen.
        grid.removeAllViews();
        if (adapter == null) return;
        List<Object> columns = adapter.getColumnHeaderItems();
        List<Object> rows = adapter.getRowHeaderItems();
        List<List<Object>> cells = adapter.getCellItems();

        LinearLayout header = newRow();
        header.addView(adapter.onCreateCornerView(header));
        for (int c = 0; c < columns.size(); c++) {
            AbstractViewHolder holder = adapter.onCreateColumnHeaderViewHolder(header, adapter.getColumnHeaderItemViewType(c));
            header.addView(holder.itemView);
            adapter.onBindColumnHeaderViewHolder(holder, columns.get(c), c);
            wire(holder, COLUMN_HEADER, c, -1);
        }
        // The header row scrolls along with the cells because it sits in the same scroll views,
        // and row headers scroll away sideways for the same reason. The library keeps the column
        // and row headers fixed while the cells scroll.
        grid.addView(header);

        int rowCount = Math.max(rows.size(), cells.size());
        for (int r = 0; r < rowCount; r++) {
            LinearLayout row = newRow();
            if (r < rows.size()) {
                AbstractViewHolder holder = adapter.onCreateRowHeaderViewHolder(row, adapter.getRowHeaderItemViewType(r));
                row.addView(holder.itemView);
                adapter.onBindRowHeaderViewHolder(holder, rows.get(r), r);
                wire(holder, ROW_HEADER, -1, r);
            }
            List<Object> rowCells = r < cells.size() ? cells.get(r) : null;
            for (int c = 0; rowCells != null && c < rowCells.size(); c++) {
                AbstractViewHolder holder = adapter.onCreateCellViewHolder(row, adapter.getCellItemViewType(c));
                row.addView(holder.itemView);
                adapter.onBindCellViewHolder(holder, rowCells.get(c), c, r);
                wire(holder, CELL, c, r);
            }
            grid.addView(row);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private void wire(final AbstractViewHolder holder, final int kind, final int column, final int row) {
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                long now = SystemClock.uptimeMillis();
                boolean isDouble = v == lastClicked && now - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
                lastClicked = isDouble ? null : v;
                lastClickTime = now;
                if (kind == CELL) {
                    if (isDouble) listener.onCellDoubleClicked(holder, column, row);
                    else listener.onCellClicked(holder, column, row);
                } else if (kind == COLUMN_HEADER) {
                    if (isDouble) listener.onColumnHeaderDoubleClicked(holder, column);
                    else listener.onColumnHeaderClicked(holder, column);
                } else {
                    if (isDouble) listener.onRowHeaderDoubleClicked(holder, row);
                    else listener.onRowHeaderClicked(holder, row);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null) return false;
                if (kind == CELL) listener.onCellLongPressed(holder, column, row);
                else if (kind == COLUMN_HEADER) listener.onColumnHeaderLongPressed(holder, column);
                else listener.onRowHeaderLongPressed(holder, row);
                return true;
            }
        });
    }
}
