/*
 * Feeds a RecyclerView with (id, text) pairs whose rows can be reordered by dragging a handle. A
 * touch-down on a row's handle asks the OnStartDragListener to start a drag, and the drag helper
 * then calls onItemMove. That method swaps entries in the same list the caller passed in, which
 * getItemArray also returns, so the caller sees the new order there. The row layout depends on the
 * rearrange flag and on the background flag, which all instances share.
 */
package com.valdatra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valdatra.R;
import com.valdatra.helper.ItemTouchHelperAdapter;
import com.valdatra.helper.ItemTouchHelperViewHolder;
import com.valdatra.helper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;

public class RecyclerListAdapter
    extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder>
    implements ItemTouchHelperAdapter
{

    ArrayList<Pair<Long, String>> mItems;
    /**
     * This field is static, so every adapter instance shares it, and each constructor call
     * overwrites the value for all of them.
     */
    static Boolean background_image_exist;
    boolean rearrangeQuestion = false;
    private final OnStartDragListener mDragStartListener;

    /**
     * Without the extra flag, rearrangeQuestion stays false and rows use one of the two
     * background-dependent layouts.
     */
    public RecyclerListAdapter(Context context, OnStartDragListener dragListener, ArrayList<Pair<Long, String>> item, Boolean backgroung_image_exist)
    {
        mDragStartListener = dragListener;
        mItems = item;
        background_image_exist = backgroung_image_exist;
    }

    public RecyclerListAdapter(Context context, OnStartDragListener dragListener, ArrayList<Pair<Long, String>> item, Boolean backgroung_image_exist, boolean rearrange_question)
    {
        mDragStartListener = dragListener;
        mItems = item;
        background_image_exist = backgroung_image_exist;
        rearrangeQuestion = rearrange_question;
    }

    public ArrayList<Pair<Long, String>> getItemArray()
    {
        return mItems;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;
        if (rearrangeQuestion)
        {
            itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_view_rearrange, parent, false);
        }
        else
        {
            // This is read only when rearrangeQuestion is false, and the Boolean is unboxed here,
            // so it must be non-null in that case.
            if (!background_image_exist)
            {
                itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_view, parent, false);
            }
            else
            {
                itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_with_background, parent, false);
            }
        }
        ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position)
    {
        // Only the pair's text is shown; the Long stays in the list and is not displayed.
        holder.textView.setText(mItems.get(position).second);
        // Start a drag whenever the handle view is touched
        holder.handleView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
                {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so the handle's other touch
                // handling still receives it.
                return false;
            }
        });
    }

    @Override
    public void onItemDismiss(int position)
    {
        // The item stays in mItems; notifying a change rebinds the row, so a swiped row is redrawn
        // in place rather than removed.
        notifyItemChanged(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition)
    {
        // The two positions are swapped. With [A, B, C], a move from 0 to 1 gives [B, A, C], and a
        // move from 0 to 2 gives [C, B, A].
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Returning true tells the caller that the move was applied.
        return true;
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    /**
     * Simple example of a view holder that implements {@link ItemTouchHelperViewHolder} and has a
     * "handle" view that initiates a drag event when touched.
     */
    public static class ItemViewHolder
        extends RecyclerView.ViewHolder
        implements ItemTouchHelperViewHolder
    {

        public final TextView textView;

        public final ImageView handleView;

        /** The row's background from its layout, put back when a drag ends. */
        private final Drawable.ConstantState background;

        public ItemViewHolder(View itemView)
        {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.text);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
            // The constant state is kept instead of the drawable so onItemClear can build a new
            // drawable each time. The row layout must set a background, because getBackground() is
            // dereferenced here.
            background = itemView.getBackground().getConstantState();
        }

        @Override
        public void onItemSelected()
        {
            // The row stays light gray until onItemClear restores the saved background.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear()
        {
            itemView.setBackground(background.newDrawable());
        }
    }
}
