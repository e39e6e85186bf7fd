package com.valdatra.helper;

/** An adapter whose rows can be moved and dismissed by SimpleItemTouchHelperCallback. */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
