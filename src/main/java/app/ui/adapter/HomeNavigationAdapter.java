/*
 * Drives a single row of icon-and-title tabs, laid out as a grid whose column count equals the
 * item count. The adapter registers itself as its own item click listener. A click on a different
 * tab consults the optional NavigationListener, and selectedPosition moves and the list redraws
 * only on a true answer or when no listener is set. setSelectedPosition changes the tab without
 * asking the listener, and binding marks the current tab's icon and title as selected.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;

import com.veltaren.phone.base.BaseListAdapter;
import com.hjq.base.BaseAdapter;

public final class HomeNavigationAdapter extends BaseListAdapter<HomeNavigationAdapter.NavigationItem> implements BaseAdapter.OnItemClickListener {

    public interface NavigationListener {

        /**
         * 当前的导航条目是否可以被切换
         * @param position 目标位置（即用户想要切换到的位置）
         */
        boolean shouldNavigate(int position);
    }

    /**
     * Starts at 0, so the first tab is selected at the beginning.
     */
    private int selectedPosition = 0;

    @Nullable
    private NavigationListener navigationListener;

    public HomeNavigationAdapter(Context context) {
        super(context);
        // Routes the adapter's own item clicks to onItemClick below.
        setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public NavigationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NavigationViewHolder();
    }

    @Override
    public RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // One column per item puts all tabs in one row. The span count is fixed at the item count
        // at the moment this is called, and GridLayoutManager rejects a span count below 1, so
        // items must be present by then.
        return new GridLayoutManager(context, getCount(), RecyclerView.VERTICAL, false);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnNavigationListener(@Nullable NavigationListener listener) {
        navigationListener = listener;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Clicking the tab that is already current is ignored, and the listener is not asked.
        if (selectedPosition == position) {
            return;
        }
        if (navigationListener == null) {
            selectedPosition = position;
            notifyDataSetChanged();
            return;
        }
        // A false answer keeps the current tab. For example, clicking tab 2 while tab 0 is
        // selected leaves tab 0 highlighted and skips the redraw.
        if (navigationListener.shouldNavigate(position)) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the fixed title and icon for one tab.
     */
    public static class NavigationItem {
        private final String title;
        private final Drawable icon;

        public NavigationItem(String title, Drawable icon) {
            this.title = title;
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public Drawable getIcon() {
            return icon;
        }
    }

    public final class NavigationViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final ImageView iconView;
        private final TextView titleView;

        private NavigationViewHolder() {
            super(R.layout.home_navigation_item);
            iconView = findViewById(R.id.iv_home_navigation_icon);
            titleView = findViewById(R.id.tv_home_navigation_title);
        }

        @Override
        public void onBindView(int position) {
            NavigationItem item = getItem(position);
            iconView.setImageDrawable(item.getIcon());
            titleView.setText(item.getTitle());

            iconView.setSelected(selectedPosition == position);
            titleView.setSelected(selectedPosition == position);
        }
    }
}
