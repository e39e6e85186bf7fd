package com.valdatra.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A ListView whose rows can be reordered: a long press lifts the row as a hover image, and
 * dragging it over a neighbour swaps the two in the list the adapter shows. Needs an adapter
 * with stable ids.
 */
public class DynamicListView extends ListView {

    private final int INVALID_ID = -1;

    private ArrayList<String> mCheeseList;

    private int mDownY = -1;
    private int mDownX = -1;
    private int mLastEventY = -1;
    private int mTotalOffset = 0;

    private boolean mCellIsMobile = false;
    private long mAboveItemId = INVALID_ID;
    private long mMobileItemId = INVALID_ID;
    private long mBelowItemId = INVALID_ID;

    private BitmapDrawable mHoverCell;
    private Rect mHoverCellCurrentBounds;
    private Rect mHoverCellOriginalBounds;

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mTotalOffset = 0;
                View selectedView = getChildAt(position - getFirstVisiblePosition());
                mMobileItemId = getAdapter().getItemId(position);
                mHoverCell = getHoverView(selectedView);
                selectedView.setVisibility(INVISIBLE);
                mCellIsMobile = true;
                updateNeighborViewsForID(mMobileItemId);
                return true;
            }
        });
    }

    public void setCheeseList(ArrayList<String> cheeseList) {
        mCheeseList = cheeseList;
    }

    /** A picture of the row, drawn above the list at the row's place. */
    private BitmapDrawable getHoverView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        mHoverCellOriginalBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        mHoverCellCurrentBounds = new Rect(mHoverCellOriginalBounds);
        drawable.setBounds(mHoverCellCurrentBounds);
        return drawable;
    }

    private void updateNeighborViewsForID(long itemID) {
        int position = getPositionForID(itemID);
        StableArrayAdapter adapter = (StableArrayAdapter) getAdapter();
        mAboveItemId = adapter.getItemId(position - 1);
        mBelowItemId = adapter.getItemId(position + 1);
    }

    private View getViewForID(long itemID) {
        int firstVisiblePosition = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (getAdapter().getItemId(firstVisiblePosition + i) == itemID) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int getPositionForID(long itemID) {
        View v = getViewForID(itemID);
        return v == null ? -1 : getPositionForView(v);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHoverCell != null) {
            mHoverCell.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCellIsMobile) {
                    mLastEventY = (int) event.getY();
                    int deltaY = mLastEventY - mDownY;
                    mHoverCellCurrentBounds.offsetTo(mHoverCellOriginalBounds.left,
                            mHoverCellOriginalBounds.top + deltaY + mTotalOffset);
                    mHoverCell.setBounds(mHoverCellCurrentBounds);
                    invalidate();
                    handleCellSwitch();
                    // Scroll when the lifted row reaches an edge, so rows out of sight can be passed.
                    int step = mHoverCellCurrentBounds.height() / 2;
                    if (mHoverCellCurrentBounds.top < 0 && getFirstVisiblePosition() > 0) {
                        smoothScrollBy(-step, 0);
                    } else if (mHoverCellCurrentBounds.bottom > getHeight()) {
                        smoothScrollBy(step, 0);
                    }
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchEventsEnded();
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Swaps the lifted row with the neighbour it has been dragged past. */
    private void handleCellSwitch() {
        int deltaY = mLastEventY - mDownY;
        int deltaYTotal = mHoverCellOriginalBounds.top + mTotalOffset + deltaY;

        View belowView = getViewForID(mBelowItemId);
        View mobileView = getViewForID(mMobileItemId);
        View aboveView = getViewForID(mAboveItemId);

        boolean isBelow = belowView != null && deltaYTotal > belowView.getTop();
        boolean isAbove = aboveView != null && deltaYTotal < aboveView.getTop();
        if (mobileView == null || !(isBelow || isAbove)) {
            return;
        }
        View switchView = isBelow ? belowView : aboveView;
        Collections.swap(mCheeseList, getPositionForView(mobileView), getPositionForView(switchView));
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();

        // With stable ids each row's view stays with its item, so the lifted row stays hidden.
        mDownY = mLastEventY;
        mTotalOffset += deltaY;
        updateNeighborViewsForID(mMobileItemId);
    }

    private void touchEventsEnded() {
        if (mCellIsMobile) {
            View mobileView = getViewForID(mMobileItemId);
            if (mobileView != null) {
                mobileView.setVisibility(VISIBLE);
            }
        }
        mCellIsMobile = false;
        mAboveItemId = INVALID_ID;
        mMobileItemId = INVALID_ID;
        mBelowItemId = INVALID_ID;
        mHoverCell = null;
        invalidate();
    }
}
