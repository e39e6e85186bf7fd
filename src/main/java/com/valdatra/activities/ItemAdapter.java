/*
 * Adapts a list of (id, text) pairs for the drag-list library. Each row is inflated from the given
 * layout and shows the pair's text. The pair's id is the item id the library uses to track rows
 * while they move. Every ViewHolder gets the grab view id and long-press flag stored by the
 * constructor.
 */
package com.valdatra.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.valdatra.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

/** The rows of a ranking column: each choice (id, text) can be dragged by its grab view. */
public class ItemAdapter extends DragItemAdapter<Pair<Long, String>, ItemAdapter.ViewHolder> {

    private final int mLayoutId;
    private final int mGrabHandleId;
    private final boolean mDragOnLongPress;

    public ItemAdapter(List<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // The caller's list is handed over as the adapter's item list.
        setItemList(list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The base binding must run first so the library's own per-row work is kept.
        super.onBindViewHolder(holder, position);
        holder.mText.setText(mItemList.get(position).second);
        // The tag carries the whole pair, id and text.
        holder.itemView.setTag(mItemList.get(position));
    }

    @Override
    public long getUniqueItemId(int position) {
        // Ids should differ per row, since two pairs with the same first value would give the same
        // item id.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView mText;

        ViewHolder(final View itemView) {
            // An inner class, so it reads the enclosing adapter's grab id and long-press flag.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
