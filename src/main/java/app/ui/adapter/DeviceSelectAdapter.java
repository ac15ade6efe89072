/*
 * Lists devices and keeps a set of checked devices keyed by serial number. The full list from
 * setDevices is stored in allDevices. The list actually shown is either that full list or only its
 * favourites, chosen by setOnlySeeCommonly. Every setData call also checks any shown device whose
 * serial is in preselectedSerials, so preselection works whether the serials arrive before or
 * after the data. Rows show a checkbox only in selectable mode. In deviceAction mode a checked row
 * is highlighted and shows a delete button instead of a ticked checkbox.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.db.manager.RoomDBManager;
import com.veltaren.phone.base.BaseListAdapter;
import com.veltaren.phone.glide.GlideApp;

public final class DeviceSelectAdapter extends BaseListAdapter<DeviceBean> {
    /**
     * The unfiltered list given to setDevices. It is null until then, and getCommonlyUsedDevices
     * filters from it.
     */
    private List<DeviceBean> allDevices;

    /**
     * LinkedHashMap keeps serials in the order they were first checked. Putting a serial that is
     * already present replaces its bean but keeps its place in that order.
     */
    private Map<String, DeviceBean> checkedDevices = new LinkedHashMap<>();

    private boolean selectable;

    /**
     * Serials to check automatically when data is set. A serial that matches no shown device is
     * ignored.
     */
    private List<String> preselectedSerials;

    private boolean onlySeeCommonly = false;

    /**
     * Switches how checked rows look: highlight and delete button instead of a ticked checkbox.
     */
    private boolean deviceAction = false;

    public DeviceSelectAdapter(Context context) {
        super(context);
    }

    /**
     * If setDevices has not been called yet, only the flag is stored, and setDevices applies the
     * filter later.
     */
    public void setOnlySeeCommonly(boolean onlySeeCommonly) {
        this.onlySeeCommonly = onlySeeCommonly;
        if (allDevices != null) {
            if (onlySeeCommonly) {
                setData(getCommonlyUsedDevices());
            } else {
                setData(allDevices);
            }
        }
        notifyDataSetChanged();
    }

    public void setDevices(List<DeviceBean> devices) {
        allDevices = devices;
        if (onlySeeCommonly) {
            setData(getCommonlyUsedDevices());
        } else {
            setData(allDevices);
        }
    }

    public List<DeviceBean> getAllDevices() {
        return allDevices;
    }

    @Override
    public void setData(@Nullable List<DeviceBean> data) {
        // For each preselected serial, the first shown device with that serial is checked. Checks
        // already in the map are kept. This runs before the base setData so the first bind already
        // sees the checked state.
        if (preselectedSerials != null && data != null) {
            for (String serial : preselectedSerials) {
                for (DeviceBean device : data) {
                    if (device.getDeviceSerialNo().equals(serial)) {
                        checkedDevices.put(device.getDeviceSerialNo(), device);
                        break;
                    }
                }
            }
        }
        super.setData(data);
    }

    @NonNull
    @Override
    public DeviceSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceSelectViewHolder();
    }

    /**
     * Returns a new list in check order. For example, checking B and then A returns [B, A].
     */
    public ArrayList<DeviceBean> getCheckedDevices() {
        ArrayList<DeviceBean> checkList = new ArrayList<>();
        for (String key : checkedDevices.keySet()) {
            checkList.add(checkedDevices.get(key));
        }
        return checkList;
    }

    public boolean isChecked(DeviceBean deviceBean) {
        // The lookup is by serial number, so another bean instance with the same serial also
        // counts as checked.
        return checkedDevices.get(deviceBean.getDeviceSerialNo()) != null;
    }

    public int getCheckedCount() {
        return checkedDevices == null ? 0 : checkedDevices.size();
    }

    /**
     * Adds to the existing checks without removing any. A null list changes nothing and triggers
     * no refresh.
     */
    public void checkDevices(List<DeviceBean> devices) {
        if (devices != null) {
            for (DeviceBean data : devices) {
                checkedDevices.put(data.getDeviceSerialNo(), data);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Storing the serials also checks matching devices in the data already shown. The refresh
     * happens only when both the serials and the data are present.
     */
    public void setPreselectedSerials(List<String> preselectedSerials) {
        this.preselectedSerials = preselectedSerials;
        if (this.preselectedSerials != null && getData() != null) {
            for (String serial : preselectedSerials) {
                for (DeviceBean device : getData()) {
                    if (device.getDeviceSerialNo().equals(serial)) {
                        checkedDevices.put(device.getDeviceSerialNo(), device);
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public void checkDevice(DeviceBean deviceBean) {
        if (deviceBean != null) {
            checkedDevices.put(deviceBean.getDeviceSerialNo(), deviceBean);
            notifyDataSetChanged();
        }
    }

    /**
     * Works like checkDevices but does not refresh the rows, so the new checks appear only at the
     * next bind.
     */
    public void restoreCheckedDevices(List<DeviceBean> devices) {
        if (devices != null) {
            for (DeviceBean data : devices) {
                this.checkedDevices.put(data.getDeviceSerialNo(), data);
            }
        }
    }

    /**
     * Removing a serial that is not checked changes nothing, but the rows are still refreshed.
     */
    public void uncheckDevice(String deviceSerialNo) {
        if (checkedDevices != null) {
            checkedDevices.remove(deviceSerialNo);
            notifyDataSetChanged();
        }
    }

    /**
     * Checking all adds only the devices currently shown, such as only favourites when filtered,
     * and keeps earlier checks. Unchecking clears every check, including devices that are not
     * shown.
     */
    public void checkAll(boolean check) {
        if (check) {
            for (DeviceBean data : getData()) {
                checkedDevices.put(data.getDeviceSerialNo(), data);
            }
        } else {
            checkedDevices.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Entering or leaving selectable mode always clears every check.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        this.checkedDevices.clear();
        notifyDataSetChanged();
    }

    /**
     * No refresh happens here; the new mode takes effect at the next bind.
     */
    public void setDeviceAction(boolean deviceAction) {
        this.deviceAction = deviceAction;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Reads allDevices, so it must be called only after setDevices. Both callers check this.
     */
    private List<DeviceBean> getCommonlyUsedDevices() {
        List<DeviceBean> commonBean = new ArrayList<>();
        for (DeviceBean bean : allDevices) {
            if (bean.getIsFavourite()) {
                commonBean.add(bean);
            }
        }
        return commonBean;
    }

    public final class DeviceSelectViewHolder extends ViewHolder {

        private final View contentView;

        private final ImageView iconView;

        private final CheckBox checkBox;

        private final TextView nameText;

        private final TextView offlineText;

        private final TextView floorRoomText;

        private final TextView flagText;

        private final View deleteButton;

        private DeviceSelectViewHolder() {
            super(R.layout.manager_device_item);
            contentView = findViewById(R.id.content_view);
            iconView = findViewById(com.hjq.bar.R.id.icon);
            checkBox = findViewById(com.hjq.bar.R.id.checkbox);
            nameText = findViewById(R.id.tv_name);
            offlineText = findViewById(R.id.tv_offline);
            floorRoomText = findViewById(R.id.floor_room_name);
            flagText = findViewById(R.id.tv_device_flag);
            deleteButton = findViewById(R.id.btn_delete_device_action);
        }

        @Override
        public void onBindView(int position) {
            DeviceBean item = getItem(position);

            // Uses the device's "on" image, not the status image.
            GlideApp.with(iconView).load(item.getOnImageUrl()).into(iconView);
            nameText.setText(item.getName());

            floorRoomText.setText(RoomDBManager.getInstance(getContext()).getRoomDisplayName(item.getRoomSerialNo()));

            // Every branch sets the flag's visibility, so a recycled row never keeps another
            // device's label.
            if (item.getIsDisable()) {
                flagText.setEnabled(false);
                flagText.setVisibility(View.VISIBLE);
                flagText.setText(R.string.stop_using);
            } else {
                if (item.getIsFavourite()) {
                    flagText.setEnabled(true);
                    flagText.setVisibility(View.VISIBLE);
                    flagText.setText(R.string.commonly_used);
                } else {
                    flagText.setVisibility(View.GONE);
                }
            }

            // In deviceAction mode the checkbox's checked state is not touched; only the highlight
            // and the delete button follow the check.
            if (checkedDevices.get(item.getDeviceSerialNo()) != null) {
                if (deviceAction) {
                    contentView.setSelected(true);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setChecked(true);
                }
            } else {
                if (deviceAction) {
                    contentView.setSelected(false);
                    deleteButton.setVisibility(View.GONE);
                } else {
                    checkBox.setChecked(false);
                }
            }

            // The tag carries the bound bean so onClick can find which device the row shows.
            itemView.setTag(item);
            if (selectable) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setOnClickListener(this);
                itemView.setOnClickListener(this);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            // The offline label shows only for devices that are not online.
            offlineText.setVisibility(item.getIsOnline() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (isSelectable()) {
                // A position outside the data, such as a row whose item is gone, makes the click
                // do nothing.
                int position = getViewHolderPosition();
                if (position < 0 || position >= getItemCount()) {
                    return;
                }

                if (v == itemView) {
                    // 模拟打勾的事件
                    checkBox.setChecked(!checkBox.isChecked());
                }

                // A row click has just flipped the checkbox, and a direct checkbox tap flips it by
                // itself. So the checked state read here is the new state for either kind of
                // click.
                DeviceBean data = (DeviceBean) itemView.getTag();
                if (checkBox.isChecked()) {
                    checkedDevices.put(data.getDeviceSerialNo(), data);
                } else {
                    checkedDevices.remove(data.getDeviceSerialNo());
                }

                // 是否有事件监听
                if (getChildClickListeners() != null) {
                    // 当前这个 View 是被点击的
                    OnChildClickListener listener = getChildClickListeners().get(checkBox.getId());
                    // The listener is found by the checkbox's id, so a listener registered for the
                    // checkbox hears both row and checkbox clicks. It is called after the check
                    // map has been updated.
                    if (listener != null) {
                        listener.onChildClick(getRecyclerView(), checkBox, position);
                    }
                }
            } else {
                // Outside selectable mode, clicks go to the base view holder's handling.
                super.onClick(v);
            }
        }
    }
}
