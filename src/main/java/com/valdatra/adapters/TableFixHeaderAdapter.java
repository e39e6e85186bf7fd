package com.valdatra.adapters;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A TableAdapter that keeps its data as items and binds them into cell views through binder
 * interfaces: the first header (corner) through FirstHeaderBinder, the header row and every
 * other cell through HeaderBinder, with the column of the cell (-1 for the first column).
 */
public abstract class TableFixHeaderAdapter<T, VFIRSTHEADER extends View & TableFixHeaderAdapter.FirstHeaderBinder<T>, VHEADER extends View & TableFixHeaderAdapter.HeaderBinder<T>>
    extends BaseTableAdapter
{
    public interface FirstHeaderBinder<T> {
        void bindFirstHeader(T item);
    }

    public interface HeaderBinder<T> {
        void bindHeader(T item, int column);
    }

    private T firstHeader;
    private List<T> header = new ArrayList<>();
    private List<List<T>> body = new ArrayList<>();

    protected abstract VFIRSTHEADER inflateFirstHeader();

    protected abstract VHEADER inflateHeader();

    /** The corner item. */
    public void setFirstHeader(T firstHeader) {
        this.firstHeader = firstHeader;
        notifyDataSetChanged();
    }

    /** One item per column of the header row. */
    public void setHeader(List<T> header) {
        this.header = header;
        notifyDataSetChanged();
    }

    /** One list per row: the first column's item, then one item per column. */
    public void setBody(List<List<T>> body) {
        this.body = body;
        notifyDataSetChanged();
    }

    @Override
    public int getRowCount() {
        return body.size();
    }

    @Override
    public int getColumnCount() {
        return header.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int row, int column) {
        return row < 0 && column < 0 ? 0 : 1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        if (row < 0 && column < 0) {
            VFIRSTHEADER view = convertView == null ? inflateFirstHeader() : (VFIRSTHEADER) convertView;
            view.bindFirstHeader(firstHeader);
            return view;
        }
        VHEADER view = convertView == null ? inflateHeader() : (VHEADER) convertView;
        view.bindHeader(row < 0 ? header.get(column) : body.get(row).get(column + 1), column);
        return view;
    }
}
