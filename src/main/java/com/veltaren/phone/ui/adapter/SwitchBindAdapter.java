/*
 * Shows switch bindings grouped by bind action: each group row has a title and one inflated
 * sub-row per bound switch, each with an unbind button. The adapter does no unbinding itself; a
 * tap only hands that switch's SwitchBindBean to the OnUnbindClickListener given to the
 * constructor, and the list changes only when the caller updates the data.
 */
package com.veltaren.phone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.SwitchBindBean;
import com.veltaren.phone.R;
import com.veltaren.phone.bean.UISwitchBindBean;

import com.veltaren.phone.base.BaseListAdapter;

/**
 *    desc   : 开关绑定列表，按绑定动作分组，每个绑定的开关可解绑
 */
public final class SwitchBindAdapter extends BaseListAdapter<UISwitchBindBean> {

    /**
     * Receives the exact bean of the switch whose unbind button was tapped.
     */
    public interface OnUnbindClickListener {

        /**
         * 点击了某个开关的解绑
         */
        void onUnbindClick(SwitchBindBean bean);
    }

    /**
     * Set once in the constructor and called without a null check, so a null listener would throw
     * on the first unbind tap.
     */
    private final OnUnbindClickListener unbindClickListener;

    public SwitchBindAdapter(Context context, OnUnbindClickListener listener) {
        super(context);
        this.unbindClickListener = listener;
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder();
    }

    public final class GroupViewHolder extends ViewHolder {

        private final TextView nameView;
        private final LinearLayout switchContainer;

        private GroupViewHolder() {
            super(R.layout.item_switch_bind);
            nameView = findViewById(R.id.tv_bind_action_name);
            switchContainer = findViewById(R.id.switch_container);
        }

        @Override
        public void onBindView(int position) {
            UISwitchBindBean item = getItem(position);
            nameView.setText(item.getBindActionName());
            // Rows are rebuilt on every bind because a recycled holder may show another group.
            switchContainer.removeAllViews();
            // An empty list of bindings leaves the group with only its title.
            for (SwitchBindBean bean : item.getSwitchBindBeans()) {
                // Passing the container as parent with attachToRoot false gives the row the
                // container's layout parameters; addView attaches it below.
                View row = LayoutInflater.from(getContext()).inflate(R.layout.item_switch_bind_switch, switchContainer, false);
                ((TextView) row.findViewById(R.id.tv_switch_name)).setText(bean.getSwitchName());
                ((TextView) row.findViewById(R.id.tv_switch_action_name)).setText(bean.getSwitchActionName());
                // Each listener captures its own bean, so a tap reports that row's switch even
                // though the loop has moved on.
                row.findViewById(R.id.btn_unbind).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindClickListener.onUnbindClick(bean);
                    }
                });
                // Rows are added in the order of the group's bindings.
                switchContainer.addView(row);
            }
        }
    }
}
