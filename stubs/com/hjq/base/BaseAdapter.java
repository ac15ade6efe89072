// Stand-in for AndroidProject's base module (com.hjq.base.BaseAdapter): a RecyclerView adapter whose
// ViewHolder binds through onBindView(position) and which sends item, long and child clicks to listeners.
package com.hjq.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.action.ResourcesAction;

public abstract class BaseAdapter<VH extends BaseAdapter<?>.ViewHolder>
        extends RecyclerView.Adapter<VH> implements ResourcesAction {

    private final Context context;

    /** The RecyclerView this adapter is attached to, null while detached */
    private RecyclerView recyclerView;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /** Child click listeners by view id */
    private SparseArray<OnChildClickListener> childClickListeners;

    public BaseAdapter(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("are you ok?");
        }
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Hooks up the listeners set so far, then lets the holder bind its data.
     */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(holder);
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(holder);
        }
        if (childClickListeners != null) {
            for (int i = 0; i < childClickListeners.size(); i++) {
                View childView = holder.findViewById(childClickListeners.keyAt(i));
                if (childView != null) {
                    childView.setOnClickListener(holder);
                }
            }
        }
        holder.onBindView(position);
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // A RecyclerView without a layout manager shows nothing, so give it the default one
        if (recyclerView.getLayoutManager() == null) {
            RecyclerView.LayoutManager layoutManager = generateDefaultLayoutManager(context);
            if (layoutManager != null) {
                recyclerView.setLayoutManager(layoutManager);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    /**
     * The layout manager used when the RecyclerView has none.
     */
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        // The library's BaseAdapter throws if a listener is set after the adapter is attached;
        // here a listener set later takes effect the next time each holder is bound.
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(@Nullable OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnChildClickListener(@IdRes int id, @Nullable OnChildClickListener listener) {
        if (childClickListeners == null) {
            childClickListeners = new SparseArray<>();
        }
        childClickListeners.put(id, listener);
    }

    /**
     * Child click listeners by view id; null until one is set.
     */
    @Nullable
    public SparseArray<OnChildClickListener> getChildClickListeners() {
        return childClickListeners;
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Inflates the item layout into the RecyclerView this adapter is attached to.
         */
        public ViewHolder(@LayoutRes int id) {
            this(LayoutInflater.from(BaseAdapter.this.getContext()).inflate(id, BaseAdapter.this.getRecyclerView(), false));
        }

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBindView(int position);

        public View getItemView() {
            return itemView;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        public int getViewHolderPosition() {
            // The library adds an offset between the bound position and the adapter position, for
            // headers added outside the adapter; this stub returns the layout position alone.
            return getLayoutPosition();
        }

        /**
         * A click on the item view goes to the item click listener, a click on a child view to the
         * child click listener registered for its id.
         */
        @Override
        public void onClick(View view) {
            int position = getViewHolderPosition();
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            if (view == itemView) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(recyclerView, view, position);
                }
                return;
            }
            if (childClickListeners != null) {
                OnChildClickListener listener = childClickListeners.get(view.getId());
                if (listener != null) {
                    listener.onChildClick(recyclerView, view, position);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getViewHolderPosition();
            if (position < 0 || position >= getItemCount()) {
                return false;
            }
            if (view == itemView && itemLongClickListener != null) {
                return itemLongClickListener.onItemLongClick(recyclerView, view, position);
            }
            return false;
        }
    }

    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position);
    }

    public interface OnChildClickListener {

        void onChildClick(RecyclerView recyclerView, View childView, int position);
    }
}
