/*
 * Shows device product class names as a list of plain text rows and lets the host emphasize one
 * row at a time. Each row view is itself a TextView, and binding puts the item's product class
 * name into it. highlightItem looks up the on-screen holder for a layout position, makes that view
 * selected and bold, and restores the previously emphasized view, which is kept in selectedView
 * between calls.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.R;
import com.veltaren.phone.bean.AddDeviceBean;

public final class AddDeviceTypeAdapter extends BaseListAdapter<AddDeviceBean> {
    /**
     * The view last emphasized by highlightItem; null until the first call that finds a laid-out
     * row.
     */
    private TextView selectedView;
    public AddDeviceTypeAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public DeviceTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceTypeViewHolder();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the bean's hashCode rather than the position.
        return getData().get(position).hashCode();
    }

    public void highlightItem(int requestedLayoutPosition) {
        RecyclerView.ViewHolder viewHolder =
                getRecyclerView().findViewHolderForLayoutPosition(requestedLayoutPosition);
        // 该位置的条目未布局时不处理
        if (viewHolder == null) {
            return;
        }
        TextView adjacentView = (TextView) viewHolder.itemView;
        // The current view is skipped on purpose: if adjacentView were the same as selectedView,
        // the reset below would undo the bold just applied.
        if (adjacentView != null && adjacentView != selectedView) {
            adjacentView.setSelected(true);
            adjacentView.setTypeface(Typeface.DEFAULT_BOLD);
            if (selectedView != null) {
                selectedView.setSelected(false);
                selectedView.setTypeface(Typeface.DEFAULT);
            }
            selectedView = adjacentView;
        }
    }

    public final class DeviceTypeViewHolder extends ViewHolder {

        private DeviceTypeViewHolder() {
            super(R.layout.item_add_device_type);
        }

        @Override
        public void onBindView(int position) {
            AddDeviceBean item = getItem(position);
            TextView tips = (TextView) itemView;
            tips.setText(item.getProductClassName());
        }
    }
}
