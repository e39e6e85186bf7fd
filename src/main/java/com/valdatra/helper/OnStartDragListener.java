package com.valdatra.helper;

import androidx.recyclerview.widget.RecyclerView;

/** Told when a row's drag handle is touched, so the ItemTouchHelper starts dragging that row. */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
