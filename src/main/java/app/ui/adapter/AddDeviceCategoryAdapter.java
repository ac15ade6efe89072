/*
 * Shows one row per device category: a title plus a nested two-column grid of that category's
 * network-setup methods, and passes a tap on any grid cell to one outer listener. Each category
 * holder creates its inner DeviceAdapter and GridLayoutManager on its first bind and reuses them
 * when recycled, swapping in only the new data. The outer listener is read when a tap happens, not
 * at bind time, so setting it after rows are bound still takes effect.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.veltaren.phone.bean.AddDeviceBean;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;

public final class AddDeviceCategoryAdapter extends BaseListAdapter<AddDeviceBean> {

    /**
     * Receives the network-setup item the user tapped inside any category's grid.
     */
    public interface ItemClickListener {
        void onItemClick(AddDeviceBean.DeviceConfigNetworkBean data);
    }
    /**
     * While this is null, taps in the grids are ignored.
     */
    @Nullable
    private ItemClickListener listener;

    public void setOnItemClickListener(@Nullable ItemClickListener listener) {
        this.listener = listener;
    }

    public AddDeviceCategoryAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AddDeviceCategoryAdapter.AddDeviceCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddDeviceCategoryHolder();
    }

    public final class AddDeviceCategoryHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final TextView titleView = findViewById(R.id.tv_device_type_name);
        private final RecyclerView recyclerView = findViewById(R.id.recycler_view);

        private AddDeviceCategoryHolder() {
            super(R.layout.item_add_device_category);
        }

        @Override
        public void onBindView(int position) {
            AddDeviceBean item = getItem(position);
            titleView.setText(item.getProductClassName());
            // A recycled holder still has the adapter from an earlier bind, while a fresh holder
            // has none, so this null check decides whether the grid must be built.
            DeviceAdapter addDeviceAdapter = (DeviceAdapter) recyclerView.getAdapter();
            if (addDeviceAdapter == null) {

                addDeviceAdapter = new DeviceAdapter(getContext());
                recyclerView.setAdapter(addDeviceAdapter);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(gridLayoutManager);
            }
            // The inner list is replaced on every bind so a recycled row shows the current
            // category's methods, not the previous one's.
            addDeviceAdapter.setData(item.getDistributionNetworkMethods());

            // A new inner listener is installed on each bind. It looks up the item through the
            // tapped RecyclerView's adapter at click time, so the position maps to the data shown
            // now.
            addDeviceAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                   if(listener!=null){
                       DeviceAdapter adapter = (DeviceAdapter) recyclerView.getAdapter();
                       AddDeviceBean.DeviceConfigNetworkBean data = adapter.getItem(position);
                       listener.onItemClick(data);
                   }

                }
            });

        }

    }


    @Override
    public long getItemId(int position) {
        // The item id is derived from the bean's hashCode, so two beans with equal hash codes get
        // the same id.
        return getData().get(position).hashCode();
    }
}
