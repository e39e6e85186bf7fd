/*
 * Implements every ITableViewListener callback with an empty body, so taps, double taps and long
 * presses on cells, column headers and row headers reach this listener and change nothing.
 */
package com.valdatra.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.listener.ITableViewListener;

public class MyTableViewListener
    implements ITableViewListener
{
	/**
	 * Cell callbacks get the column position before the row position.
	 */
	@Override
    public void onCellClicked(RecyclerView.ViewHolder cellView, int columnPosition, int rowPosition)
    {
    }
	
	@Override
    public void onCellDoubleClicked(RecyclerView.ViewHolder cellView, int columnPosition, int rowPosition)
    {
    }
	
	@Override
    public void onCellLongPressed(RecyclerView.ViewHolder cellView, int columnPosition, int rowPosition)
    {
    }
	
	@Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int columnPosition)
    {
    }
	
	@Override
    public void onColumnHeaderDoubleClicked(RecyclerView.ViewHolder columnHeaderView, int columnPosition)
    {
    }
	
	@Override
    public void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int columnPosition)
    {
    }
	
	/**
	 * Row header callbacks get only the row position, and column header callbacks get only the
	 * column position.
	 */
	@Override
    public void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int rowPosition)
    {
    }
	
	@Override
    public void onRowHeaderDoubleClicked(RecyclerView.ViewHolder rowHeaderView, int rowPosition)
    {
    }
	
	@Override
    public void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int rowPosition)
    {
    }
}
