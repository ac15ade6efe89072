/*
 * Shows members as check boxes and keeps the checked ones in a map keyed by user serial number.
 * That map alone decides each box's state: onBindView reads it, the holder's click handler writes
 * it, and setSelfSerialNo or setCheckedSerialNos fill it from the current list data, so those two
 * must run after the data is set. getSelectedMembers returns the live map, not a copy, so a caller
 * that changes it changes what the next refresh shows.
 */
package com.veltaren.phone.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.MemberBean;
import com.veltaren.phone.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.veltaren.phone.base.BaseListAdapter;

/**
 *    desc   : 推送消息接收人，可多选；勾选的成员按用户编号保存，顺序为勾选顺序
 */
public final class PushReceiverAdapter extends BaseListAdapter<MemberBean> {

    /**
     * Insertion order makes unchecking and rechecking a member move it to the end, since remove
     * and put add it anew.
     */
    private final LinkedHashMap<String, MemberBean> selectedMembers = new LinkedHashMap<>();

    public PushReceiverAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ReceiverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReceiverViewHolder();
    }

    public Map<String, MemberBean> getSelectedMembers() {
        return selectedMembers;
    }

    /**
     * The current user is the default receiver: with nothing checked yet, the member with this
     * serial number is checked.
     */
    public void setSelfSerialNo(String selfSerialNo) {
        // Any existing choice wins over the default, so a later call after the user has checked
        // someone changes nothing.
        if (!selectedMembers.isEmpty()) {
            return;
        }
        // Only a member already in the data can become the default; with empty data nothing is
        // checked and no refresh happens.
        for (MemberBean member : getData()) {
            if (member.getUserSerialNo().equals(selfSerialNo)) {
                selectedMembers.put(member.getUserSerialNo(), member);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Checks exactly the listed members; serial numbers with no member in the list are skipped.
     */
    public void setCheckedSerialNos(List<String> serialNos) {
        // Earlier choices are dropped even when no given number matches, which leaves nothing
        // checked.
        selectedMembers.clear();
        // The map's order follows the list data here, not the order of serialNos.
        for (MemberBean member : getData()) {
            // List.contains scans linearly; a duplicate number adds nothing because the map key is
            // unique.
            if (serialNos.contains(member.getUserSerialNo())) {
                selectedMembers.put(member.getUserSerialNo(), member);
            }
        }
        notifyDataSetChanged();
    }

    public final class ReceiverViewHolder extends ViewHolder {

        private ReceiverViewHolder() {
            super(R.layout.item_push_receiver);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The item view is the CheckBox, so its state has already flipped here.
            CheckBox cb = (CheckBox) view;
            MemberBean member = (MemberBean) view.getTag();
            // A checked box adds the member and an unchecked one removes it; removing an absent
            // key has no effect.
            if (cb.isChecked()) {
                selectedMembers.put(member.getUserSerialNo(), member);
            } else {
                selectedMembers.remove(member.getUserSerialNo());
            }
            // The map is updated before the base handler runs, so anything it calls already sees
            // the new selection.
            super.onClick(view);
        }

        @Override
        public void onBindView(int position) {
            MemberBean member = getItem(position);
            CheckBox cb = (CheckBox) itemView;
            cb.setText(member.getMemberNickName());
            // Reading the map on every bind overrides the check state a recycled box still carries
            // from its last row.
            cb.setChecked(selectedMembers.containsKey(member.getUserSerialNo()));
            // The tag is how onClick finds which member a tapped box belongs to.
            itemView.setTag(member);
        }
    }
}
