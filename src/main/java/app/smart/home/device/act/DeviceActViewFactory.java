/*
 * Picks the action view for a DeviceBean by comparing its device-type string against
 * DeviceType.stringType values in one chain of checks. Lights, curtains, climate devices and
 * keypad remotes each get a dedicated view class, and remotes are grouped by key count across the
 * 315, 433 and infrared families. Some views also receive the bean's type, its device-type string,
 * or the bean itself. Any string that matches no branch yields a NoSuchShotView, so a new view is
 * returned for every input.
 */
package app.smart.home.device.act;

import android.content.Context;

import app.device.text.DeviceType;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.phone.ui.shotview.AirConditionerShotView;
import com.veltaren.phone.ui.shotview.BaseDeviceActView;
import com.veltaren.phone.ui.shotview.ColorTemperatureLightShotView;
import com.veltaren.phone.ui.shotview.DeviceLightShutView;
import com.veltaren.phone.ui.shotview.DimmingLightShotView;
import com.veltaren.phone.ui.shotview.FloorHeatingShotView;
import com.veltaren.phone.ui.shotview.FreshAirShotView;
import com.veltaren.phone.ui.shotview.KHCurtainShotView;
import com.veltaren.phone.ui.shotview.NoSuchShotView;
import com.veltaren.phone.ui.shotview.OnKeyShotView;
import com.veltaren.phone.ui.shotview.RollerShutterShotView;
import com.veltaren.phone.ui.shotview.SevenKeyShotView;
import com.veltaren.phone.ui.shotview.TenKeyShotView;
import com.veltaren.phone.ui.shotview.ThreeKeyShotView;
import com.veltaren.phone.ui.shotview.TwoKeyShotView;

public class DeviceActViewFactory {
    /**
     * child.getDeviceType() must be non-null because every branch calls equals on it; each
     * stringType appears in only one branch, so reordering branches does not change which view is
     * picked.
     */
    public static BaseDeviceActView createShotView(Context context, DeviceBean child) {
        if (child.getDeviceType().equals(DeviceType.SWITCH.stringType)) {
            return new DeviceLightShutView(context);
        } else if (child.getDeviceType().equals(DeviceType.ADJUST_LIGHT.stringType)) {
            return new DimmingLightShotView(context);
        } else if (child.getDeviceType().equals(DeviceType.TCT_DL.stringType)) {
            // The colour-temperature view is given the device-type string as well as the context.
            return new ColorTemperatureLightShotView(context, child.getDeviceType());
        } else if (child.getDeviceType().equals(DeviceType.WINDOW_CURTAINS.stringType)) {
            return new KHCurtainShotView(context);
        } else if (child.getDeviceType().equals(DeviceType.ROLLER_SHUTTER.stringType)) {
            return new RollerShutterShotView(context);
        } else if (child.getDeviceType().equals(DeviceType.DAJIN_AIR_CONDITIONER.stringType)
                || child.getDeviceType().equals(DeviceType.HAILIN_AIR_CONDITIONER.stringType)
                || child.getDeviceType().equals(DeviceType.YILIN_AIR_CONDITIONER.stringType)
                || child.getDeviceType().equals(DeviceType.RILI_AIR_CONDITIONER.stringType)) {
            // All four air-conditioner models share one view, which also receives the bean's type
            // and device-type strings.
            return new AirConditionerShotView(context, child.getType(), child.getDeviceType());
        } else if (child.getDeviceType().equals(DeviceType.ADJUST_COLOR.stringType)) {
            // ADJUST_COLOR shares the dimming view with ADJUST_LIGHT.
            return new DimmingLightShotView(context);
        } else if (child.getDeviceType().equals(DeviceType.HUODESENG_FRESHAIR.stringType)
                || child.getDeviceType().equals(DeviceType.LANSHE_FRESHAIR.stringType)) {
            // Both fresh-air models share one view and, like air conditioners, pass on type and
            // device type.
            return new FreshAirShotView(context, child.getType(), child.getDeviceType());
        } else if (child.getDeviceType().equals(DeviceType.HAILIN_FLOOR_HEATING.stringType)
                || child.getDeviceType().equals(DeviceType.YILIN_FLOOR_HEATING.stringType)) {
            return new FloorHeatingShotView(context, child.getType(), child.getDeviceType());
        } else if (child.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_1.stringType)
                || child.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_1.stringType)
                || child.getDeviceType().equals(DeviceType.INFRARED_KEY_1.stringType)) {
            // One-key remotes from the 315, 433 and infrared families share a view that is given
            // the device-type string.
            return new OnKeyShotView(context, child.getDeviceType());
        } else if (child.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_2.stringType)
                || child.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_2.stringType)
                || child.getDeviceType().equals(DeviceType.INFRARED_KEY_2.stringType)) {
            return new TwoKeyShotView(context, child.getDeviceType());
        } else if (child.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_3.stringType)
                || child.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_3.stringType)
                || child.getDeviceType().equals(DeviceType.INFRARED_KEY_3.stringType)) {
            // The three-key and nine-key views are the only ones that also receive the whole bean,
            // through setDevice after construction.
            ThreeKeyShotView threeKeyShotView = new ThreeKeyShotView(context, child.getDeviceType());
            threeKeyShotView.setDevice(child);
            return threeKeyShotView;
        } else if (child.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_7.stringType)
                || child.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_7.stringType)
                || child.getDeviceType().equals(DeviceType.INFRARED_KEY_7.stringType)) {
            return new SevenKeyShotView(context, child.getDeviceType());
        } else if (child.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_9.stringType)
                || child.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_9.stringType)
                || child.getDeviceType().equals(DeviceType.INFRARED_KEY_9.stringType)) {
            // Nine-key remotes map to the ten-key view.
            TenKeyShotView tenKeyShotView = new TenKeyShotView(context, child.getDeviceType());
            tenKeyShotView.setDevice(child);
            return tenKeyShotView;
        } else {
            // Reached by wall switches, human body sensors and any string not defined in
            // DeviceType.
            return new NoSuchShotView(context);
        }
    }
}
