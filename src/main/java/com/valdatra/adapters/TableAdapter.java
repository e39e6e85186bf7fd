package com.valdatra.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

	/**
	 * Contract between a table view and its data. Widths are per column and heights per row, both
	 * in pixels. getView may receive an earlier view to reuse. Views typed IGNORE_ITEM_VIEW_TYPE
	 * are excluded from recycling.
	 */
	public interface TableAdapter
	{

		/**
		 * Identifies an item view as ignored by the recycler
		 */
		int IGNORE_ITEM_VIEW_TYPE = -1;

		/**
		 * Register an observer to listen for data change
		 *
		 * @param observer
		 *            the observer to listen for data changes
		 */
		void registerDataSetObserver(DataSetObserver observer);

		/**
		 * Unregister an observer for data change
		 *
		 * @param observer
		 *            the observer to listen for data changes
		 */
		void unregisterDataSetObserver(DataSetObserver observer);

		/**
		 * Get the width for the given position (column)
		 *
		 * @param position
		 *            column index of which width is looked for
		 * @return the column width as pixel
		 */
		int getWidth(int position);

		/**
		 * Get the height for the given position (row)
		 *
		 * @param position
		 *            row index of which height is looked for
		 * @return the row height as pixel
		 */
		int getHeight(int position);

		/**
		 * @return number of columns in the table to display
		 */
		int getColumnCount();

		/**
		 * @return number of rows in the table to display
		 */
		int getRowCount();

		/**
		 * @return number of different view types supported.
		 */
		int getViewTypeCount();

		/**
		 * @return an integer identifier of the view type of the view to be displayed in the table
		 *         at position row, column.
		 */
		int getItemViewType(int row, int column);

		/**
		 * Make a view to be displayed from a row and column
		 *
		 * @param row
		 *            row index
		 * @param column
		 *            column index
		 * @param convertView
		 *            View containing old content that can be reused
		 * @param parent
		 *            Parent {@link ViewGroup}
		 * @return : ready to use {@link View}
		 */
		View getView(int row, int column, View convertView, ViewGroup parent);

	}
