package com.valdatra.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Common base of the TableAdapter implementations: keeps the observers a TableFixHeaders view
 * registers and tells them when the data changed.
 */
public abstract class BaseTableAdapter implements TableAdapter {
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /** The data changed: the table lays out its cells again. */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    /** The data is no longer valid: the table drops its cell views and builds them again. */
    public void notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated();
    }
}
