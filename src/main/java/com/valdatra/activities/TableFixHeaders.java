/*
 * Lays out a grid of adapter cells in which adapter row -1 and column -1 act as the fixed header
 * row and first column. readSizes copies every cell size from the adapter into widths and heights,
 * shifted by one index, and onMeasure and the scroll limits are computed from their sums. Each
 * layout pass returns all children to a pool keyed by view type, then place adds back only the
 * cells that intersect the view, offset by scrollX and scrollY. Drags and flings change only those
 * two offsets and request a new layout, so cells move solely through onLayout. The adapter's
 * observer reruns readSizes whenever the data changes.
 */
package com.valdatra.activities;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.valdatra.adapters.TableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A table whose header row (row -1) and first column (column -1) stay in place while the body
 * scrolls both ways. The cells are the adapter's views; only the visible ones are kept, and the
 * views scrolled away are handed back to the adapter by view type.
 */
public class TableFixHeaders extends ViewGroup {
    private TableAdapter adapter;
    /**
     * Index i holds the size of adapter column i - 1 (rows, for heights), so index 0 is the fixed
     * column or header row.
     */
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    /**
     * Pixel offsets of the body, each kept between 0 and its maximum scroll.
     */
    private int scrollX, scrollY;
    /**
     * Views removed in onLayout wait here by view type until place hands one back to the adapter
     * as its convertView.
     */
    private final SparseArray<List<View>> recycled = new SparseArray<>();
    private final OverScroller scroller;
    private final int touchSlop, minVelocity, maxVelocity;
    private VelocityTracker velocityTracker;
    private float lastX, lastY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only sizes are read again; existing views still go through the pool, so the adapter
            // can rebind them.
            readSizes();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Dropping both the children and the pool ensures no view built from the old data is
            // passed to the adapter again.
            removeAllViewsInLayout();
            recycled.clear();
            readSizes();
            requestLayout();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minVelocity = configuration.getScaledMinimumFlingVelocity();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    public TableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TableAdapter adapter) {
        // The old adapter stops notifying this view, so its later changes cause no layouts here.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        removeAllViewsInLayout();
        recycled.clear();
        scrollX = scrollY = 0;
        readSizes();
        requestLayout();
    }

    /** widths[0] and heights[0] are the first column and the header row (adapter index -1). */
    private void readSizes() {
        // With no adapter both counts are -1, giving zero-length arrays and loops that never run.
        // With 3 columns, widths gets 4 entries and widths[0] is getWidth(-1).
        int columns = adapter == null ? -1 : adapter.getColumnCount();
        int rows = adapter == null ? -1 : adapter.getRowCount();
        widths = new int[columns + 1];
        heights = new int[rows + 1];
        for (int c = -1; c < columns; c++) widths[c + 1] = adapter.getWidth(c);
        for (int r = -1; r < rows; r++) heights[r + 1] = adapter.getHeight(r);
    }

    private static int sum(int[] sizes) {
        int total = 0;
        for (int size : sizes) total += size;
        return total;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is the whole table, the fixed header and column included.
        setMeasuredDimension(size(widthMeasureSpec, sum(widths)), size(heightMeasureSpec, sum(heights)));
    }

    private static int size(int spec, int wanted) {
        int mode = MeasureSpec.getMode(spec), available = MeasureSpec.getSize(spec);
        // For example, AT_MOST 500 with a table 800 wide gives 500, and UNSPECIFIED gives 800.
        if (mode == MeasureSpec.EXACTLY) return available;
        return mode == MeasureSpec.AT_MOST ? Math.min(wanted, available) : wanted;
    }

    private int maxScrollX() {
        // For example, columns totalling 1200 px in an 800 px view allow scrolling up to 400; a
        // table narrower than the view cannot scroll.
        return Math.max(0, sum(widths) - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, sum(heights) - getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The clamp is repeated because sizes or the view's dimensions may have changed since the
        // last scroll.
        scrollX = Math.max(0, Math.min(scrollX, maxScrollX()));
        scrollY = Math.max(0, Math.min(scrollY, maxScrollY()));
        // Every child goes back to the recycler, then the visible cells are taken again: the body
        // first, then the first column and the header row, and the corner last, so the fixed
        // cells are drawn over the body scrolled beneath them.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The type tag is set in place; views tagged IGNORE_ITEM_VIEW_TYPE are not pooled and
            // are dropped here.
            int type = (Integer) child.getTag(com.valdatra.R.id.tag_type_view);
            if (type == TableAdapter.IGNORE_ITEM_VIEW_TYPE) continue;
            List<View> list = recycled.get(type);
            if (list == null) recycled.put(type, list = new ArrayList<>());
            list.add(child);
        }
        // The in-layout variant removes the children without requesting another layout from inside
        // this one.
        removeAllViewsInLayout();
        // Empty arrays mean there is no adapter, so the view stays blank.
        if (adapter == null || widths.length == 0 || heights.length == 0) return;
        int width = r - l, height = b - t;
        // The body loops pass 0-based adapter indices; place adds one when it reads the size
        // arrays.
        for (int row = 0; row < heights.length - 1; row++) {
            for (int column = 0; column < widths.length - 1; column++) {
                place(row, column, width, height, true, true);
            }
        }
        for (int row = 0; row < heights.length - 1; row++) place(row, -1, width, height, false, true);
        for (int column = 0; column < widths.length - 1; column++) place(-1, column, width, height, true, false);
        place(-1, -1, width, height, false, false);
    }

    /** Adds the cell (row, column) when it shows, moved by the scroll in the directions asked. */
    private void place(int row, int column, int width, int height, boolean moveX, boolean moveY) {
        int left = 0, top = 0;
        // left is the fixed column's width plus the widths of the body columns before this one.
        // With widths {100, 80, 80}, column 1 starts at 180 and column -1 at 0.
        for (int c = 0; c <= column; c++) left += widths[c];
        for (int rr = 0; rr <= row; rr++) top += heights[rr];
        if (moveX) left -= scrollX;
        if (moveY) top -= scrollY;
        int right = left + widths[column + 1], bottom = top + heights[row + 1];
        // A moving cell that ends under the fixed column or header row is skipped, as is any cell
        // past the far edge. With widths[0] = 100 and scrollX = 90, column 0 spans 10 to 90 and is
        // skipped because 90 <= 100.
        if (right <= (moveX ? widths[0] : 0) || left >= width || bottom <= (moveY ? heights[0] : 0) || top >= height) return;
        int type = adapter.getItemViewType(row, column);
        View convertView = null;
        List<View> list = recycled.get(type);
        // The most recently pooled view is reused; IGNORE_ITEM_VIEW_TYPE cells always get a null
        // convertView.
        if (type != TableAdapter.IGNORE_ITEM_VIEW_TYPE && list != null && !list.isEmpty()) {
            convertView = list.remove(list.size() - 1);
        }
        View view = adapter.getView(row, column, convertView, this);
        // The tag lets the next onLayout return this view to the right pool.
        view.setTag(com.valdatra.R.id.tag_type_view, type);
        // Passing true suppresses the layout request addViewInLayout would otherwise make during
        // this pass.
        addViewInLayout(view, -1, generateDefaultLayoutParams(), true);
        // Cells are forced to exactly the adapter's size, whatever size the view would choose for
        // itself.
        view.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        view.layout(left, top, right, bottom);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Moves the body by the given pixels, within the table's bounds. */
    public void scrollBy(int x, int y) {
        int newX = Math.max(0, Math.min(scrollX + x, maxScrollX()));
        int newY = Math.max(0, Math.min(scrollY + y, maxScrollY()));
        // Nothing is laid out again when the move is absorbed at the bounds, for example scrolling
        // right when already at maxScrollX.
        if (newX != scrollX || newY != scrollY) {
            scrollX = newX;
            scrollY = newY;
            requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // A touch that lands during a fling stops the fling and is taken by the table at
                // once, so no cell receives it.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has moved past touchSlop on either axis the gesture is
                // intercepted, and the cell that had it receives a cancel.
                dragging = Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker lives for one gesture: it is created on the first event and released on up
        // or cancel.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A table that can scroll in the gesture's main direction keeps the gesture from
                // the scrolling views around it.
                float dx = Math.abs(event.getX() - lastX), dy = Math.abs(event.getY() - lastY);
                if (dx > dy ? maxScrollX() > 0 : maxScrollY() > 0) getParent().requestDisallowInterceptTouchEvent(true);
                // A finger moving from x 300 to 280 gives scrollBy(20, …), so the body follows the
                // finger 20 px to the left.
                scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The velocity is in pixels per second, capped at maxVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                int vx = (int) velocityTracker.getXVelocity(), vy = (int) velocityTracker.getYVelocity();
                if (Math.abs(vx) > minVelocity || Math.abs(vy) > minVelocity) {
                    // The velocities are negated because the scroll offset moves opposite to the
                    // finger, and the bounds keep the fling within 0 to the maximum scroll.
                    scroller.fling(scrollX, scrollY, -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
                    // Requesting a frame makes computeScroll run and advance the fling.
                    postInvalidateOnAnimation();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        // Returning true on ACTION_DOWN keeps the table receiving the rest of the gesture even
        // where no cell consumed it.
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The scroller gives absolute positions, which are turned into a delta for scrollBy;
            // scrollBy clamps the move and requests the layout.
            scrollBy(scroller.getCurrX() - scrollX, scroller.getCurrY() - scrollY);
            // Each frame requests the next one until the fling ends.
            if (!scroller.isFinished()) postInvalidateOnAnimation();
        }
    }
}
