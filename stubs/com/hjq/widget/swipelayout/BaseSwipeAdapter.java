// Stand-in for the AndroidProject widget module (com.hjq.widget.swipelayout): a RecyclerView adapter
// whose rows hold a SwipeLayout; swipeHelper remembers which rows are open across rebinds.
package com.hjq.widget.swipelayout;

import androidx.recyclerview.widget.RecyclerView;

import swipe.manager.SwipeItemCallback;

public abstract class BaseSwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeItemCallback {

    /**
     * Call swipeHelper.bindView(holder.itemView, position) at the end of onBindViewHolder.
     */
    public final SwipeItemManager swipeHelper = new SwipeItemManager(this);

    /**
     * Id of the SwipeLayout inside the row at this position.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * Rows are tracked by the position handed to bindView.
     */
    @Override
    public int resolveItemId(int position) {
        return position;
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }
}
