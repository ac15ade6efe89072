/*
 * Lists linkages in one of two modes, chosen at construction. With isSet true, every row shows as
 * checked, with a start/stop label whose text and theme colour follow the bean's disabled flag.
 * Otherwise, rows whose serial number is in linkageMap collapse to zero size and are hidden, and
 * the remaining rows show unchecked. addLinkage and syncStartStop fill linkageMap, removeLinkage
 * takes entries out, and getCheckedLinkages returns its values in insertion order. Every change
 * redraws the whole list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.entity.LinkageStartStop;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.veltaren.phone.base.BaseListAdapter;
import com.hjq.base.BaseAdapter;

public final class LinkageSelectAdapter extends BaseListAdapter<LinkageBean> {

    /**
     * Keyed by linkage serial number, and insertion order sets the order of getCheckedLinkages.
     * Putting a serial number that is already present replaces the value but keeps its original
     * position.
     */
    private LinkedHashMap<String, LinkageBean> linkageMap = new LinkedHashMap<>();
    private boolean isSet;
    private int linkageType;

    public LinkageSelectAdapter(Context context, boolean isSet, int linkageType) {
        super(context);
        this.isSet = isSet;
        this.linkageType = linkageType;

    }

    @NonNull
    @Override
    public LinkageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LinkageViewHolder();
    }

    public void removeLinkage(String linkageSerialNo) {
        linkageMap.remove(linkageSerialNo);
        notifyDataSetChanged();
    }

    public void addLinkage(LinkageBean linkageBean) {
        linkageMap.put(linkageBean.getLinkageSerialNo(), linkageBean);
        notifyDataSetChanged();
    }

    /**
     * Builds a new list on each call, so callers can change the list without touching the map. The
     * beans inside it are the same objects.
     */
    public List<LinkageBean> getCheckedLinkages() {
        List<LinkageBean> checkList = new ArrayList<>();
        for (String key : linkageMap.keySet()) {
            checkList.add(linkageMap.get(key));
        }
        return checkList;
    }

    public void syncStartStop(List<LinkageStartStop> linkageStartStops) {
        // The map is cleared first, so null input or empty data leaves no linkage checked, and in
        // that case no redraw follows.
        linkageMap.clear();
        if (linkageStartStops == null || getData() == null || getData().size() <= 0) {
            return;
        }
        // For each start/stop entry, the first data item with the same serial number takes the
        // entry's disabled flag and goes into the map, and entries with no match are skipped.
        // Example: entries for serials A and C over data A, B leave a map holding only A.
        for (LinkageStartStop linkageStartStop : linkageStartStops) {
            for (LinkageBean linkageBean : getData()) {
                if (linkageBean.getLinkageSerialNo().equals(linkageStartStop.getLinkageSerialNo())) {
                    linkageBean.setIsDisable(linkageStartStop.isDisable());
                    linkageMap.put(linkageBean.getLinkageSerialNo(), linkageBean);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public final class LinkageViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final TextView nameView;
        private final TextView startStopView;
        private final TextView checkView;

        private LinkageViewHolder() {
            super(R.layout.item_select_linkage);
            nameView = findViewById(R.id.tv_name);
            startStopView = findViewById(R.id.tv_start_stop);
            checkView = findViewById(R.id.check_view);
        }

        @Override
        public void onClick(View v) {
            LinkageBean linkageBean = (LinkageBean) itemView.getTag();

            super.onClick(v);
        }

        @Override
        public void onBindView(int position) {
            LinkageBean linkageBean = getItem(position);
            nameView.setText(linkageBean.getName());
            itemView.setTag(getItem(position));
            // In set mode the check mark is always on, and the bean's disabled flag chooses the
            // label text and its theme colour.
            if (isSet) {
                checkView.setSelected(true);
                if (linkageBean.isIsDisable()) {
                    startStopView.setText(getString(R.string.stop_using));
                    startStopView.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor3));
                } else {
                    startStopView.setText(getString(R.string.start_using));
                    startStopView.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.textColor2));
                }
            } else {
                RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();

                // A row already in the map is hidden by zeroing its width and height as well as
                // setting GONE, so it takes no space in the list.
                if (linkageMap.get(linkageBean.getLinkageSerialNo()) != null) {
                    itemView.setVisibility(View.GONE);
                    param.height = 0;
                    param.width = 0;
                    checkView.setSelected(true);
                } else {
                    // A row not in the map has its disabled flag reset to false on the bean
                    // itself, so the data object changes, not only the view.
                    linkageBean.setIsDisable(false);
                    param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                    param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                    itemView.setVisibility(View.VISIBLE);
                    checkView.setSelected(false);
                }
                itemView.setLayoutParams(param);
                // Outside set mode, the start/stop label is always hidden.
                startStopView.setVisibility(View.GONE);
            }
        }
    }
}
