/*
 * Lists linkages, each with a name, an enable switch, a count of its device tasks and two
 * horizontal icon strips: one for its conditions through ConditionAdapter and one for its tasks
 * through LinkageIconAdapter. Each holder creates its layout managers and nested adapters on the
 * first bind and reuses them later, swapping in only the new linkage's lists.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.widget.view.SwitchButton;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.phone.R;

import java.util.List;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.base.BaseListAdapter;

public final class LinkageAdapter extends BaseListAdapter<LinkageBean> {

    public LinkageAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public LinkageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LinkageHolder();
    }

    @Override
    public void setData(@Nullable List<LinkageBean> data) {
        super.setData(data);
    }

    @Override
    public long getItemId(int position) {
        // The item id is derived from the bean's hashCode.
        return getData().get(position).hashCode();
    }

    public final class LinkageHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final TextView nameView = findViewById(R.id.tv_name);
        private final SwitchButton switchView = findViewById(R.id.btn_switch);
        private final TextView countView = findViewById(R.id.tv_device_num);
        private final RecyclerView conditionRecycler = findViewById(R.id.condition_icon_recycler_view);
        private final RecyclerView actionRecycler = findViewById(R.id.action_icon_recycler_view);

        private LinkageHolder() {
            super(R.layout.item_linkage);
        }

        @Override
        public void onBindView(int position) {
            LinkageBean linkage = getItem(position);
            // The switch shows the enabled state, so it is set to the inverse of the disabled
            // flag.
            switchView.setChecked(!linkage.isIsDisable());
            nameView.setText(linkage.getName());
            // Only tasks of type 1 count toward the number shown. For tasks of types 1, 2 and 1
            // the text shows 2. getLinkageTasks must not return null, because the loop iterates it
            // directly.
            int deviceCount = 0;
            for (LinkageBean.LinkageTask linkageTask : linkage.getLinkageTasks()) {
                if (linkageTask.getTaskType() == 1) {
                    deviceCount++;
                }
            }
            countView.setText(getString(R.string.device_num_holder, deviceCount));
            // Layout managers are set only when none exists, so a recycled holder keeps its
            // current one.
            if (conditionRecycler.getLayoutManager() == null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                conditionRecycler.setLayoutManager(linearLayoutManager);
            }
            if (actionRecycler.getLayoutManager() == null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                actionRecycler.setLayoutManager(linearLayoutManager);
            }
            // A fresh holder returns null here and gets new adapters below. The casts rely on
            // these two RecyclerViews being given adapters only by this method.
            ConditionAdapter conditionIconAdapter = (ConditionAdapter) conditionRecycler.getAdapter();
            LinkageIconAdapter actionIconAdapter = (LinkageIconAdapter) actionRecycler.getAdapter();
            if (conditionIconAdapter == null) {
                conditionIconAdapter = new ConditionAdapter(getContext());
                conditionRecycler.setAdapter(conditionIconAdapter);
            }
            // ConditionAdapter shows at most three condition icons plus a more item, however long
            // this list is.
            conditionIconAdapter.setData(linkage.getLinkageConditions());
            if (actionIconAdapter == null) {
                actionIconAdapter = new LinkageIconAdapter(getContext());
                actionRecycler.setAdapter(actionIconAdapter);
            }
            actionIconAdapter.setData(linkage.getLinkageTasks());
        }

    }

}
