/*
 * Shows one device in a full-screen bottom sheet with its picture, name and room, a
 * device-specific shot view, and a list of its chosen acts, and hands the edited acts to onSave.
 * setDeviceData fills actMap, and bindDevice pushes actMap into both the shot view and the list
 * adapter. The two views are kept in step through onActsChanged for edits made in the shot view
 * and removeAct for deletes made in the list. actMap is the shared state, and getStatusJson turns
 * it into the name-to-value map given to onSave. Data set before onCreate is held and bound when
 * onCreate runs.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.R;
import com.veltaren.phone.manager.FlowLayoutManager;
import com.veltaren.phone.ui.shotview.BaseDeviceActView;
import com.veltaren.phone.ui.shotview.DeviceShotActBean;
import com.lxj.xpopup.core.BottomPopupView;

import org.jetbrains.annotations.NotNull;

import app.db.manager.RoomDBManager;
import com.veltaren.phone.glide.GlideApp;
import app.smart.home.device.act.ActStateListener;
import app.smart.home.device.act.DeviceActItem;
import app.smart.home.device.act.DeviceActViewFactory;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BottomDeviceDialog extends BottomPopupView implements ActStateListener {
    private ImageView deviceImage;
    private TextView deviceName;
    private TextView floorRoomText;
    private RecyclerView actList;
    private BaseDeviceActView deviceView;
    private LinearLayout actListLayout;
    private TextView cancelButton;
    private TextView saveButton;
    private DeviceBean deviceBean;
    private boolean initialized;

    private ActionAdapter actAdapter;
    private View outsideView;
    private FrameLayout deviceContent;
    /**
     * Keyed by status key in insertion order, so the list and the saved map keep the order in
     * which the statuses arrived. onActsChanged replaces the whole map.
     */
    private LinkedHashMap<String, DeviceActItem> actMap = new LinkedHashMap<>();
    private int contentMargin;

    public BottomDeviceDialog(@NonNull @NotNull Context context) {
        super(context);
    }


    /**
     * Rebuilds actMap from statusValue, one item per key. A null map leaves it empty. Before onCreate has
     * run, the views do not exist yet, so binding waits until onCreate calls bindDevice.
     */
    public void setDeviceData(DeviceBean deviceBean, Map<String, String> statusValue) {
        this.deviceBean = deviceBean;
        this.actMap.clear();
        if (null != statusValue) {
            for (String key : statusValue.keySet()) {
                // deviceBean supplies the type, device type and serial number for every item, so
                // it must be non-null whenever statusValue has entries. For example, {power=on,
                // mode=cool} yields two items in the passed map's iteration order.
                DeviceActItem deviceActBean = new DeviceActItem(deviceBean.getType(),
                        deviceBean.getDeviceType(), key, statusValue.get(key),
                        deviceBean.getDeviceSerialNo());
                actMap.put(key, deviceActBean);
            }
        }
        // initialized only becomes true in onCreate, which sets up the views and the adapter that
        // bindDevice needs.
        if (initialized) {
            bindDevice();
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.device_bottom_dialog;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        deviceImage = findViewById(R.id.device_image);
        deviceName = findViewById(R.id.device_name);
        actListLayout = findViewById(R.id.device_act_list);
        deviceContent = findViewById(R.id.device_content);
        floorRoomText = findViewById(R.id.floor_room);
        actList = findViewById(R.id.act_list);
        cancelButton = findViewById(R.id.cancel);
        saveButton = findViewById(R.id.save);
        // The sheet is dismissed before onSave is called with the map built by getStatusJson,
        // which is null when no acts remain.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                BottomDeviceDialog.this.onSave(getStatusJson());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        outsideView = findViewById(R.id.out_side);
        // Tapping the out_side view closes the sheet without saving, the same as cancel.
        outsideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Set before bindDevice runs at the end of onCreate, so any later setDeviceData binds at once.
        initialized = true;
        actAdapter = new ActionAdapter();
        actList.setLayoutManager(new FlowLayoutManager(getContext(), true));
        actList.setAdapter(actAdapter);
        // Only the delete child view is registered, so the listener's switch never sees another
        // id.
        actAdapter.addChildClickViewIds(R.id.delete);
        actAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                switch (view.getId()) {
                    case R.id.delete:
                        // The item is read before it is removed from the adapter data; reversing
                        // the two lines would remove the act at the next position from actMap.
                        // removeAct also pushes the shrunk map to the shot view so both views
                        // agree.
                        removeAct(actAdapter.getData().get(position));
                        actAdapter.getData().remove(position);
                        actAdapter.notifyDataSetChanged();
                        // Deleting the last act disables save.
                        updateSaveButton();
                        break;

                }
            }

        });
        // setDeviceData has to be called before the popup is created, because bindDevice reads
        // deviceBean without a null check.
        bindDevice();
        contentMargin = getResources().getDimensionPixelSize(R.dimen.dp_40);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    /**
     * Removes the act by the item's name field and hands the same map back to the shot view, so it
     * redraws without that act.
     */
    private void removeAct(DeviceActItem actBean) {
        actMap.remove(actBean.name);
        deviceView.setDeviceActs(actMap);
    }

    /**
     * Builds a new map from each item's name and value in actMap order; for example, items
     * power=on and mode=cool give {power=on, mode=cool}. An empty actMap yields null rather than
     * an empty map.
     */
    private Map<String, String> getStatusJson() {
        if (null == actMap || actMap.isEmpty()) return null;
        Map<String, String> json = new LinkedHashMap<>();
        for (String key : actMap.keySet()) {
            json.put(actMap.get(key).name, actMap.get(key).value);

        }
        return json;
    }


    /**
     * Re-creates the shot view on every call and clears deviceContent first, so repeated
     * setDeviceData calls leave a single shot view. The new view is given actMap and reports edits
     * back through onActsChanged.
     */
    private void bindDevice() {
        GlideApp.with(getContext()).load(deviceBean.getOnImageUrl()).into(deviceImage);
        deviceName.setText(deviceBean.getName());
        // The room label comes from the local room database, looked up by the device's room serial
        // number.
        floorRoomText.setText(RoomDBManager.getInstance(getContext()).getRoomDisplayName(deviceBean.getRoomSerialNo()));
        deviceView = DeviceActViewFactory.createShotView(getContext(), deviceBean).setDeviceActs(actMap).setListener(this::onActsChanged);
        deviceContent.removeAllViews();
        deviceContent.addView(deviceView);
        actAdapter.setList(getStatusUi());
        updateSaveButton();
    }

    /**
     * Save is enabled only while the adapter holds at least one act.
     */
    private void updateSaveButton() {
        if (null != actAdapter.getData() && actAdapter.getData().size() > 0) {
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
    }

    /**
     * Does nothing in this class; it is the hook the save button calls, and it receives null when
     * no acts are left.
     */
    public void onSave(Map<String, String> statusJson) {

    }


    @Override
    public void onActsChanged(LinkedHashMap<String, DeviceActItem> deviceActBeans) {
        actMap = deviceActBeans;
        actAdapter.setList(getStatusUi());
        updateSaveButton();
    }

    /**
     * Returns actMap's items in iteration order as a new list; the raw casts let the DeviceActItem
     * values go into, and come out of, a list declared with another element type.
     */
    public List<DeviceActItem> getStatusUi() {
        List<DeviceShotActBean> actBeans = new ArrayList<>();
        for (String key : actMap.keySet()) {
            ((List) actBeans).add(actMap.get(key));

        }
        return (List<DeviceActItem>) (List<?>) actBeans;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    /**
     * Passes layout id 0 to the base class and instead inflates one of two layouts per view type
     * in onCreateDefViewHolder.
     */
    public class ActionAdapter extends BaseQuickAdapter<DeviceActItem, BaseViewHolder> {
        public ActionAdapter() {
            super(0);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // View type 0, used for the power act, gets the switch layout; every other type gets
            // the generic act layout.
            if (viewType == 0) return createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_switch_action, parent, false));
            return createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_action, parent, false));
        }

        @Override
        public void convert(BaseViewHolder helper, DeviceActItem item) {
           TextView value = helper.getView(R.id.value);
           // Shows the item's key, not its value.
           value.setText(item.key);

        }

        @Override
        public int getItemViewType(int position) {
            DeviceActItem item = getData().get(position);
            // Only an act named power maps to type 0; for example, mode maps to 1.
            switch (item.name) {
                case "power":
                    return 0;
                default:
                    return 1;
            }
        }
    }

    @Override
    public int getPopupWidth() {
        return XPopupUtils.getAppWidth(getContext());
    }

    @Override
    public int getPopupHeight() {
        return XPopupUtils.getAppHeight(getContext());
    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }
}
