/*
 * Two Robolectric checks on list widgets. The first replays a long-press drag as raw touch events
 * on DynamicListView and requires the first two cheese entries to swap, both in the adapter and in
 * the visible rows. The second requires the booth spinner on the prefilled-data screen to list its
 * numbers in the order they were added, with the first one selected. Both tests idle the main
 * looper so queued layout passes and delayed callbacks run before any view is read.
 */
package com.valdatra.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Test
    public void longPressAndDragDownMovesTheFirstRowBelowTheSecond() {
        ListViewDraggingAnimation activity = Robolectric.buildActivity(ListViewDraggingAnimation.class).setup().get();
        DynamicListView list = activity.findViewById(R.id.listview);
        // Idling runs the pending layout pass, so child rows exist and have sizes before the first
        // row and its neighbour are measured.
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.getChildAt(0);
        int x = first.getWidth() / 2;
        int y = first.getHeight() / 2;
        // The row pitch is the distance between the tops of the first two rows, so the moves below
        // scale to the real spacing whatever the row height is.
        int rowHeight = list.getChildAt(1).getTop() - first.getTop();

        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // long press lifts the row
        assertEquals(View.INVISIBLE, first.getVisibility());
        // Four moves each add three-eighths of a row, with integer division. With a 100-pixel
        // pitch the finger goes 37, 75, 112 and then 150 pixels below its start, which matches the
        // one-and-a-half-row offset the ACTION_UP uses.
        for (int step = 1; step <= 4; step++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y + step * rowHeight * 3 / 8, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the list lays out its rows again
        }
        long up = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y + rowHeight * 3 / 2, 0));
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter adapter = list.getAdapter();
        // After the swap, the second cheese sits at position 0 and the first at position 1, while
        // position 2 is untouched.
        assertEquals(Cheeses.sCheeseStrings[1], adapter.getItem(0));
        assertEquals(Cheeses.sCheeseStrings[0], adapter.getItem(1));
        assertEquals(Cheeses.sCheeseStrings[2], adapter.getItem(2));
        // Item id 0 at position 1 shows that the moved entry kept its id, so ids follow the
        // entries rather than their positions.
        assertEquals(0L, adapter.getItemId(1));
        assertEquals(Cheeses.sCheeseStrings[1], ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(Cheeses.sCheeseStrings[0], ((TextView) list.getChildAt(1)).getText().toString());
        // Every row must be visible after the drop, including the lifted row that was hidden
        // during the drag.
        for (int i = 0; i < list.getChildCount(); i++) assertEquals(View.VISIBLE, list.getChildAt(i).getVisibility()); // passed rows too
    }

    @Test
    public void boothSelectorListsItsNumbersInTheOrderAdded() {
        PreFilledDataActivity activity = Robolectric.buildActivity(PreFilledDataActivity.class).setup().get();
        MySpinner booth = activity.findViewById(R.id.booth_spinner);
        shadowOf(Looper.getMainLooper()).idle();

        SpinnerAdapter adapter = booth.getAdapter();
        // "5" comes first although it is not the smallest number, so this checks insertion order
        // and not sorted order; the count check also rules out extra or missing entries.
        String[] expected = {"5", "3", "4", "6", "7", "8", "9", "10"};
        assertEquals(expected.length, adapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], adapter.getItem(i).toString());
        }
        assertEquals("5", ((TextView) booth.getSelectedView()).getText().toString());
    }
}
