/*
 * Makes choosing the already selected position report a selection again. Both setSelection forms
 * note, before the base call, whether the position is unchanged, and only then call reselected. An
 * AdapterView gives no callback when the selection stays the same.
 */
package com.valdatra.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/** A Spinner that reports a selection also when the position already selected is chosen again. */
public class MySpinner extends Spinner {

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position) {
        // Checked before super, because afterwards the selected position already equals the new
        // one.
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (same) {
            reselected(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (same) {
            reselected(position);
        }
    }

    private void reselected(int position) {
        if (getOnItemSelectedListener() != null) {
            // Passes the current selected view and id; with no listener set, nothing happens.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
