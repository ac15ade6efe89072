/*
 * Feeds a staggered-grid RecyclerView for one room's home screen. Row 0 is always a scene strip, a
 * lone second row with no device serial becomes an empty placeholder, and the other rows are
 * device cards. getItemViewType turns each DeviceBean into a view type, either a DeviceType
 * ordinal or one of the private constants. onCreateDefViewHolder builds the matching custom view
 * in code, and convert binds the bean and sizes its card. The roomType and serial given to the
 * constructor go to every view it creates. updateDevice swaps in a newer bean for a listed device
 * and refreshes only that row.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.R;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.widget.DeviceEmptyView;
import com.veltaren.phone.widget.HomeCurtainBigView;
import com.veltaren.phone.widget.HomeDeviceBaseView;
import com.veltaren.phone.widget.HomeDeviceView;
import com.veltaren.phone.widget.HomeDimmingBigView;
import com.veltaren.phone.widget.HomeFreshAirBigView;
import com.veltaren.phone.widget.HomeTemperatureBigView;
import com.veltaren.phone.widget.HomeTopSceneView;

import java.util.List;
import java.util.Map;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.device.text.DeviceType;
import org.jetbrains.annotations.NotNull;

public class DeviceListAdapter extends BaseQuickAdapter<DeviceBean, BaseViewHolder> {

    /**
     * Public payload key: a partial update whose payload map contains this key makes the scene
     * strip reload its scenes (see the payload convert).
     */
    public static final int TYPE_DEVICE = 1;

    /**
     * View types for rows that are not device cards. getItemViewType also returns DeviceType
     * ordinals, which onCreateDefViewHolder tests in the same chain.
     */
    private static final int TYPE_TOP_SCENE = 11111;
    private static final int TYPE_EMPTY = 22222;
    private static final int TYPE_OTHER = 33333;
    /**
     * Pixel sizes resolved once from dimension resources: the height of a single card and the
     * extra space given below the last row.
     */
    private int cardHeight;
    private int lastItemMargin;
    /**
     * Passed to every item view's constructor; the scene strip also receives roomSerial.
     */
    private int roomType;
    private String roomSerial;

    public DeviceListAdapter(@Nullable List<DeviceBean> data, int roomType, String roomSerialNo) {
        // Layout id 0 because every item view is built in code in onCreateDefViewHolder.
        super(0, data);
        cardHeight = AppApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_96);
        lastItemMargin = AppApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_12);
        this.roomType = roomType;
        this.roomSerial = roomSerialNo;
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, DeviceBean item) {
        // Reuses the params the holder's view already carries, so the span, height and margin set
        // below act on the view's own layout params.
        StaggeredGridLayoutManager.LayoutParams sl = (StaggeredGridLayoutManager.LayoutParams) helper.itemView.getLayoutParams();
        if (sl == null) {
            sl = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            helper.itemView.setLayoutParams(sl);
        }
        if (helper.itemView instanceof HomeTopSceneView) {
            ((HomeTopSceneView) helper.itemView).showScenes(item.getHomeScenes());
            // Full span stretches the scene strip across every column of the staggered grid.
            sl.setFullSpan(true);
        } else if (helper.itemView instanceof DeviceEmptyView) {

            // The scene strip sits at adapter position 0, so the first attached child is checked;
            // when that strip has no scenes, the placeholder is told it is at the top. If the
            // first child is not the strip, atTop is not set here at all.
            View view = getRecyclerView().getChildAt(0);
            if (view != null && (view instanceof HomeTopSceneView)) {
                boolean atTop = !((HomeTopSceneView) view).hasScenes();
                ((DeviceEmptyView) helper.itemView).setAtTop(atTop);
            }
            sl.setFullSpan(true);
        } else if (helper.itemView instanceof HomeDeviceBaseView) {
            ((HomeDeviceBaseView) helper.itemView).setDevice(item);

            // Switches that have a card take two card heights and everything else takes one. The
            // same condition in getItemViewType decides whether the row gets a type-specific view.
            int height;
            if (item.getIsSwitch() && item.getHasCard() == 1) {
                // double card height
                height = cardHeight * 2;
            } else {
                // single card height
                height = cardHeight;
            }
            // The last row is made taller by lastItemMargin and gets that margin below it. For
            // example, with cardHeight 100 and lastItemMargin 12, a double card at the end gets
            // height 212 and bottomMargin 12, while the same card elsewhere gets 200 and 0. Both
            // values are set in each branch because holders are recycled between positions.
            int position = helper.getBindingAdapterPosition();
            if (position == getData().size() - 1) {
                // last item with a bottom margin
                sl.height = height + lastItemMargin;
                sl.bottomMargin = lastItemMargin;
            } else {
                sl.height = height;
                sl.bottomMargin = 0;
            }
        }
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, DeviceBean item, @NotNull List<?> payloads) {
        // Only the first payload is read, cast to a map whose keys name what changed. The scene
        // strip reloads its scenes when TYPE_DEVICE is among the keys; every other holder ignores
        // the partial update, so no card is rebound here.
        if (!payloads.isEmpty()) {
            Map<Integer, Object> map = (Map<Integer, Object>) payloads.get(0);
            for (int type : map.keySet()) {
                if (helper.itemView instanceof HomeTopSceneView) {
                    if (type == TYPE_DEVICE) {
                        ((HomeTopSceneView) helper.itemView).loadScenes();
                    }
                }
            }
        }
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Each branch matches view types produced by getItemViewType, and several DeviceType
        // ordinals share one big view class. Anything unmatched, including TYPE_OTHER, gets the
        // plain HomeDeviceView.
        if (viewType == TYPE_TOP_SCENE) {
            view = new HomeTopSceneView(parent.getContext(),roomType,roomSerial);
        } else if (viewType == TYPE_EMPTY) {
            view = new DeviceEmptyView(parent.getContext(),roomType);
        } else if (viewType == DeviceType.SWITCH.ordinal()) {
            view = new HomeDeviceView(parent.getContext(),roomType);
        } else if (viewType == DeviceType.ADJUST_LIGHT.ordinal() ||
                viewType == DeviceType.TCT_DL.ordinal()) {
            view = new HomeDimmingBigView(parent.getContext(),roomType);
        } else if (viewType == DeviceType.WINDOW_CURTAINS.ordinal() ||
                    viewType == DeviceType.ROLLER_SHUTTER.ordinal()) {
            view = new HomeCurtainBigView(parent.getContext(),roomType);
        } else if (viewType == DeviceType.HAILIN_AIR_CONDITIONER.ordinal() ||
                    viewType == DeviceType.DAJIN_AIR_CONDITIONER.ordinal() ||
                    viewType == DeviceType.YILIN_AIR_CONDITIONER.ordinal() ||
                    viewType == DeviceType.RILI_AIR_CONDITIONER.ordinal() ||
                    viewType == DeviceType.RILI_AIR_CONDITIONER.ordinal() ||
                    viewType == DeviceType.HAILIN_FLOOR_HEATING.ordinal() ||
                    viewType == DeviceType.YILIN_FLOOR_HEATING.ordinal() ) {
            view = new HomeTemperatureBigView(parent.getContext(),roomType);
        } else if (viewType == DeviceType.HUODESENG_FRESHAIR.ordinal() ||
                viewType == DeviceType.LANSHE_FRESHAIR.ordinal()) {
            view = new HomeFreshAirBigView(parent.getContext(),roomType);
        } else if (viewType == TYPE_OTHER) {
            view = new HomeDeviceView(parent.getContext(),roomType);
        } else {
            view = new HomeDeviceView(parent.getContext(),roomType);
        }

        return createBaseViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is reserved for the scene strip, whatever bean sits there in the data list.
        if (position == 0) {
            return TYPE_TOP_SCENE;
        }

        DeviceBean device = getData().get(position);
        // Placeholder case: the list holds only the scene row plus one bean, and that bean has no
        // serial (null or empty, per TextUtils.isEmpty). With two beans where the second has no
        // serial, position 1 returns TYPE_EMPTY.
        if (position == 1 && position == getItemCount() - 1
                && TextUtils.isEmpty(device.getDeviceSerialNo())) {
            // TYPE_EMPTY item
            return TYPE_EMPTY;
        }

        boolean isSwitch = device.getIsSwitch();
        String type = device.getDeviceType();
        // Only switches with a card get a type-specific view: the device type string is compared
        // with each DeviceType's stringType, and the matching ordinal becomes the view type. A
        // carded switch with an unlisted type gets TYPE_OTHER, as does every non-switch or
        // cardless bean.
        if (isSwitch && device.getHasCard()==1) {
            // switch
            if (type.equals(DeviceType.SWITCH.stringType)) {
                return DeviceType.SWITCH.ordinal();
            } else if (type.equals(DeviceType.ADJUST_LIGHT.stringType)) {
                // adjust light
                return DeviceType.ADJUST_LIGHT.ordinal();
            } else if (type.equals(DeviceType.TCT_DL.stringType)) {
                // tct light
                return DeviceType.TCT_DL.ordinal();
            }else if (type.equals(DeviceType.WINDOW_CURTAINS.stringType)) {
                // window curtains
                return DeviceType.WINDOW_CURTAINS.ordinal();
            }else if (type.equals(DeviceType.ROLLER_SHUTTER.stringType)) {
                // roller shutter
                return DeviceType.ROLLER_SHUTTER.ordinal();
            } else if (type.equals(DeviceType.HAILIN_AIR_CONDITIONER.stringType)) {
                // hailin air conditioner
                return DeviceType.HAILIN_AIR_CONDITIONER.ordinal();
            } else if (type.equals(DeviceType.DAJIN_AIR_CONDITIONER.stringType)) {
                // dajin air conditioner
                return DeviceType.DAJIN_AIR_CONDITIONER.ordinal();
            }  else if (type.equals(DeviceType.YILIN_AIR_CONDITIONER.stringType)) {
                // yilin air conditioner
                return DeviceType.YILIN_AIR_CONDITIONER.ordinal();
            }else if (type.equals(DeviceType.RILI_AIR_CONDITIONER.stringType)) {
                // rili air conditioner
                return DeviceType.RILI_AIR_CONDITIONER.ordinal();
            }else if (type.equals(DeviceType.HAILIN_FLOOR_HEATING.stringType)) {
                // hailin floor heating
                return DeviceType.HAILIN_FLOOR_HEATING.ordinal();
            }else if (type.equals(DeviceType.YILIN_FLOOR_HEATING.stringType)) {
                // yilin floor heating
                return DeviceType.YILIN_FLOOR_HEATING.ordinal();
            } else if (type.equals(DeviceType.HUODESENG_FRESHAIR.stringType)) {
                // huodeseng freshair
                return DeviceType.HUODESENG_FRESHAIR.ordinal();
            } else if (type.equals(DeviceType.LANSHE_FRESHAIR.stringType)) {
                // lanshe freshair
                return DeviceType.LANSHE_FRESHAIR.ordinal();
            } else {
                return TYPE_OTHER;
            }
        } else {
            return TYPE_OTHER;
        }

    }

    /**
     * Ids come from the bean's hashCode widened to long, so beans with equal hashCode get the same
     * id.
     */
    @Override
    public long getItemId(int position) {
        DeviceBean device = getData().get(position);
        return device.hashCode();
    }

    /**
     * Replaces the listed bean that has the same serial with newDevice and redraws just that row.
     * This happens only when the device type also matches and homeDeviceEquals reports a different
     * status; otherwise the list is left untouched.
     */
    public void updateDevice(DeviceBean newDevice) {
        // Starts at 1 to skip the scene-strip row. Beans without a serial, such as the empty
        // placeholder, are passed over.
        for (int i = 1; i < getData().size(); i++) {
            DeviceBean device = getData().get(i);
            if (TextUtils.isEmpty(device.getDeviceSerialNo())) continue;
            if (device.getDeviceSerialNo().equals(newDevice.getDeviceSerialNo())) {
                if (device.getDeviceType().equals(newDevice.getDeviceType())) {

                    // check device status
                    if (!device.getStateData().getStatus().homeDeviceEquals(newDevice.getStateData().getStatus())) {
                        // same device type and different status
                        getData().set(i, newDevice);
                        notifyItemChanged(i);
                    }

                }

                // Stops at the first bean with a matching serial even when its type differs, so
                // later beans with the same serial are never examined.
                break;
            }
        }
    }
}
