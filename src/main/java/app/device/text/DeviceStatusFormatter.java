/*
 * Turns device attribute keys and values, and whole device records, into display text, and maps
 * device type strings to control fragments, category names and attribute-setting activities.
 * Attribute formatting enters through formatAttributeValue, which handles fixed-unit keys itself
 * and hands mode, speed and direction keys to per-category helpers. Those helpers load a per-type
 * config through DeviceConfigLoader and turn the matching entry's name into a string resource.
 * Every string comes from the AppApplication singleton, so the application instance must exist
 * before this class is first touched, because the static DEVICE_CATEGORY_NAMES array calls it
 * during class loading. Remote-key labels may also read custom key names from the device database
 * by serial number.
 */
package app.device.text;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veltaren.api.entity.ControlDataAirConditionerBean;
import com.veltaren.api.entity.ControlDataFloorHeatingBean;
import com.veltaren.api.entity.ControlDataFreshAirBean;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.BrightnessSettingActivity;
import com.veltaren.phone.ui.activity.ColorTemperatureSettingActivity;
import com.veltaren.phone.ui.activity.SelectCurtainsStatusActivity;
import com.veltaren.phone.ui.activity.SelectDeviceExhaustWindSpeedActivity;
import com.veltaren.phone.ui.activity.SelectDeviceModeActivity;
import com.veltaren.phone.ui.activity.SelectDeviceWindDirectionActivity;
import com.veltaren.phone.ui.activity.SelectDeviceWindSpeedActivity;
import com.veltaren.phone.ui.activity.SwitchStatusActivity;

import app.db.manager.DeviceDbManager;
import device.storage.DeviceConfigLoader;
import app.device.control.fragment.AirConditionerFragment;
import app.device.control.fragment.ColorTemperatureFragment;
import app.device.control.fragment.CurtainFragment;
import app.device.control.fragment.DeviceBaseFragment;
import app.device.control.fragment.DimmingFragment;
import app.device.control.fragment.EightKeyFragment;
import app.device.control.fragment.FloorHeatingFragment;
import app.device.control.fragment.FourKeyFragment;
import app.device.control.fragment.FreshAirFragment;
import app.device.control.fragment.NoDeviceFragment;
import app.device.control.fragment.OneKeyFragment;
import app.device.control.fragment.RollerShutterFragment;
import app.device.control.fragment.SixKeyFragment;
import app.device.control.fragment.SwitchDeviceFragment;
import app.device.control.fragment.ThreeKeyFragment;
import app.device.control.fragment.TwoKeyFragment;
import app.device.control.fragment.WirelessInfraredFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stateless static helper; the only static field that is not a constant is DEVICE_CATEGORY_NAMES,
 * which is filled once when the class loads.
 */
public class DeviceStatusFormatter {
    
    /**
     * Power values are compared as strings, so only the exact text "1" means on; every other
     * value, null included, is formatted as off.
     */
    public static final String ON_VALUE = "1";
    public static final String OFF_VALUE = "0";
    public static final int INT_VALUE_ONE = 1;
    public static final int INT_VALUE_TWO = 2;
    
    /**
     * Attribute key names shared by formatAttributeValue, the value helpers and the switch in
     * startAttributeSettingActivity, so renaming one changes all three lookups.
     */
    public static final String POWER_KEY = "power";
    public static final String LIGHT_KEY = "light";
    public static final String KELVIN_KEY = "kelvin";
    public static final String STROKE_PERCENTAGE_KEY = "strokepercentage";
    public static final String STROKE_STATE_KEY = "strokestate";
    public static final String MODE_KEY = "mode";
    public static final String WIND_SPEED_KEY = "windspeed";
    public static final String WIND_DIRECTION_KEY = "winddirection";
    public static final String EXHAUST_SPEED_KEY = "exhaustspeed";
    public static final String TEMPERATURE_KEY = "temperature";
    public static final String STATUS_KEY = "status";
    public static final String IR_CTRL_KEY = "irctrl";
    public static final String WIRELESS_433_CTRL_KEY = "wirelessctrl_433";
    public static final String WIRELESS_315_CTRL_KEY = "wirelessctrl_315";
    public static final String LOCK_KEY = "lock";
    
    /**
     * Returns the localized display text for one attribute value. The key selects the branch and
     * the category or device type refines it. Unmatched keys, unsupported categories and unlisted
     * remote-key values all end in an empty string. The config-based helpers can also return null
     * when a value has no entry in the device's config list. Unit keys are plain concatenation:
     * key "kelvin" with value "3000" gives "3000K", and key "temperature" with value "26" gives
     * "26℃".
     */
    public static String formatAttributeValue(String category, String deviceType, String key, String value, String serialNo) {
        
        // Only this comparison decides on/off text; the value is not parsed, so "01" or " 1"
        // format as off.
        if (POWER_KEY.equals(key)) {
            int resId = ON_VALUE.equals(value) ? R.string.switch_on : R.string.switch_off;
            return getAppString(resId);
        } else if (LIGHT_KEY.equals(key.toLowerCase()) || STROKE_PERCENTAGE_KEY.equals(key.toLowerCase())) {
            return value + "%";
        } else if (KELVIN_KEY.equals(key)) {
            return value + "K";
        } else if (MODE_KEY.equals(key)) {
            // Mode is resolved through three categories (air conditioner, fresh air, floor
            // heating); each helper loads that category's config for the given device type.
            if (DeviceCategory.AIRCONDITIONER.stringType.equals(category)) {
                return getAirConditionerValueName(deviceType, key, value);
            }else if (DeviceCategory.FRESHAIR.stringType.equals(category)) {
                return getFreshAirValueName(deviceType, key, value);
            }else if (DeviceCategory.FLOORHEATING.stringType.equals(category)) {
                return getFloorHeatingValueName(deviceType, key, value);
            }
            // A mode key on any other category has no config to resolve against, so it shows as
            // empty text.
            return "";
        } else if (WIND_SPEED_KEY.equals(key)) {
            if (DeviceCategory.AIRCONDITIONER.stringType.equals(category)) {
                return getAirConditionerValueName(deviceType, key, value);
            } else if (DeviceCategory.FRESHAIR.stringType.equals(category)) {
                return getFreshAirValueName(deviceType, key, value);
            }
            return "";
        } else if (EXHAUST_SPEED_KEY.equals(key)) {
                // Exhaust speed is not checked against the category; it always goes to the
                // fresh-air helper, which looks in the fresh-air config for this device type.
                return getFreshAirValueName(deviceType, key, value);
        } else if (WIND_DIRECTION_KEY.equals(key)) {
            if (DeviceCategory.AIRCONDITIONER.stringType.equals(category)) {
                return getAirConditionerValueName(deviceType, key, value);
            } else if (DeviceCategory.FRESHAIR.stringType.equals(category)) {
                // The fresh-air helper has no wind-direction case, so this branch gets null back
                // from it.
                return getFreshAirValueName(deviceType, key, value);
            }
            return "";
        } else if (TEMPERATURE_KEY.equals(key)) {
            return value + "℃";
        } else if (IR_CTRL_KEY.equals(key)
            || WIRELESS_433_CTRL_KEY.equals(key)
            || WIRELESS_315_CTRL_KEY.equals(key)) {
            // The three remote families (infrared, 315 and 433 wireless) share labels by key
            // count; a one-key remote shows the on/off label whatever the value is.
            if (DeviceType.INFRARED_KEY_1.stringType.equals(deviceType)
                || DeviceType.WIRELESS_315_KEY_1.stringType.equals(deviceType)
                || DeviceType.WIRELESS_433_KEY_1.stringType.equals(deviceType)) {
                return getAppString(R.string.on_off);
            } else if (DeviceType.INFRARED_KEY_2.stringType.equals(deviceType)
                || DeviceType.WIRELESS_315_KEY_2.stringType.equals(deviceType)
                || DeviceType.WIRELESS_433_KEY_2.stringType.equals(deviceType)) {
                // Two-key remotes know values "1" and "2" only; any other value leaves the switch
                // and reaches the empty-string return at the end.
                switch (value) {
                    case "1":
                        return getAppString(R.string.On_Englisth);
                    case "2":
                        return getAppString(R.string.Off_Englisth);
                }
            } else if (DeviceType.INFRARED_KEY_3.stringType.equals(deviceType)
                || DeviceType.WIRELESS_315_KEY_3.stringType.equals(deviceType)
                || DeviceType.WIRELESS_433_KEY_3.stringType.equals(deviceType)) {
                // Three-key remotes have no fixed labels, so every value is looked up as a
                // user-named custom key.
                return getCustomKeyName(serialNo, value);
            } else if (DeviceType.INFRARED_KEY_7.stringType.equals(deviceType)
                    || DeviceType.WIRELESS_315_KEY_7.stringType.equals(deviceType)
                    || DeviceType.WIRELESS_433_KEY_7.stringType.equals(deviceType)) {
                // Seven-key remotes map values "1" to "7" to fixed labels: on/off, more, up,
                // right, down, left and OK, in that order. Other values fall through to the empty
                // string.
                switch (value) {
                    case "1":
                        return getAppString(R.string.on_off);
                    case "2":
                        return getAppString(R.string.Binging_Operation_More);
                    case "3":
                        return getAppString(R.string.Binging_Operation_Up);
                    case "4":
                        return getAppString(R.string.Binging_Operation_Right);
                    case "5":
                        return getAppString(R.string.Binging_Operation_Down);
                    case "6":
                        return getAppString(R.string.Binging_Operation_Left);
                    case "7":
                        return getAppString(R.string.Binging_Operation_OK);
                }
            }  else if (DeviceType.INFRARED_KEY_9.stringType.equals(deviceType)
                    || DeviceType.WIRELESS_315_KEY_9.stringType.equals(deviceType)
                    || DeviceType.WIRELESS_433_KEY_9.stringType.equals(deviceType)) {
                // Nine-key remotes keep key "1" as on/off; every other value, for example "5", is
                // resolved as a custom key name stored for this device.
                switch (value) {
                    case "1":
                        return getAppString(R.string.on_off);
                    default:
                        return getCustomKeyName(serialNo, value);
                }
            }
        }
        
        // Reached by any key not handled above, and by remote values that no switch case matched.
        return "";
    }
    
    /**
     * Fetches the device record by serial number and scans its custom key list for the first entry
     * whose key index equals value. That entry's name is returned, so the first of any duplicate
     * indexes wins. With no list or no match, the generic custom-name string is returned. Example:
     * value "4" and an entry with index "4" named by the user gives that user name.
     */
    private static String getCustomKeyName(String serialNo, String value) {
        DeviceBean deviceBean = DeviceDbManager.getInstance(AppApplication.getInstance()).getDeviceOrNull(serialNo);
        String customKeyName = AppApplication.getInstance().getResources().getString(R.string.custom_name);
        if (deviceBean.getDeviceCustomKeys() != null) {
            for (DeviceCustomKeyBean.KeyData bean : deviceBean.getDeviceCustomKeys()) {
                if (bean.getKeyIndex().equals(value)) {
                    customKeyName = bean.getKeyName();
                    break;
                }
            }
        }
        
        return customKeyName;
    }
    
    /**
     * Resolves an air-conditioner mode, wind speed or wind direction value to its display name.
     * With an empty device type no config is loaded, and the matching key returns its generic
     * label instead, such as the "mode" string. Otherwise the key picks a list from the loaded
     * control data and the value is matched against each entry. Null comes back for an unhandled
     * key, a missing list, or a value with no entry.
     */
    private static String getAirConditionerValueName(String deviceType, String key, String value) {
        ControlDataAirConditionerBean.ControlData acDeviceInfoControlData = null;
        if (!TextUtils.isEmpty(deviceType)) {
            ControlDataAirConditionerBean deviceBean = DeviceConfigLoader.loadDeviceConfig(AppApplication.getInstance(), deviceType, ControlDataAirConditionerBean.class);
            acDeviceInfoControlData = deviceBean.getControlData();
        }

        List<DeviceModeValue> modeValueList = null;
        // The key selects which list of the control data to search; the default case leaves the
        // list null, so the method returns null below.
        switch (key) {
            case MODE_KEY:
                if (acDeviceInfoControlData == null) {
                    return AppApplication.getInstance().getString(R.string.mode);
                }
                modeValueList = acDeviceInfoControlData.getMode();
                break;
            case WIND_SPEED_KEY:
                if (acDeviceInfoControlData == null) {
                    return AppApplication.getInstance().getString(R.string.wind_speed);
                }
                modeValueList = acDeviceInfoControlData.getWindspeed();
                break;
            case WIND_DIRECTION_KEY:
                if (acDeviceInfoControlData == null) {
                    return AppApplication.getInstance().getString(R.string.wind_direction);
                }
                modeValueList = acDeviceInfoControlData.getWinddirection();
                break;
            default:
                break;
        }
        // Null here covers both an unhandled key and a config that provides no list for that key.
        if (modeValueList == null) {
            return null;
        }
        for (DeviceModeValue modeValue : modeValueList) {
            // Concatenating with "" turns the entry's value into text, so an entry with value 2
            // matches the attribute text "2".
            if (("" + modeValue.getValue()).equals(value)) {
                // The entry's name is treated as a string resource name and resolved at run time
                // in the app's own package. The text returned is that resource's localized string,
                // not the raw name from the config.
                int nameResId = AppApplication.getInstance().getResources().getIdentifier(modeValue.getName(), "string", AppApplication.getInstance().getPackageName());
                return AppApplication.getInstance().getString(nameResId);
            }
        }
        return null;
    }
    /**
     * Floor-heating counterpart of the air-conditioner lookup, with mode as the only supported
     * key. Every other key returns null. An empty device type makes the mode key return the
     * generic mode label.
     */
    private static String getFloorHeatingValueName(String deviceType, String key, String value) {
        ControlDataFloorHeatingBean.ControlData floorHeatingDeviceInfoControlData = null;
        if (!TextUtils.isEmpty(deviceType)) {
            ControlDataFloorHeatingBean deviceBean = DeviceConfigLoader.loadDeviceConfig(AppApplication.getInstance(), deviceType, ControlDataFloorHeatingBean.class);
            floorHeatingDeviceInfoControlData = deviceBean.getControlData();
        }


        List<DeviceModeValue> modeValueList = null;
        switch (key) {
            case MODE_KEY:
                if (floorHeatingDeviceInfoControlData == null) {
                    return AppApplication.getInstance().getString(R.string.mode);
                }
                modeValueList = floorHeatingDeviceInfoControlData.getMode();
                break;
            default:
                break;
        }
        if (modeValueList == null) {
            return null;
        }
        for (DeviceModeValue modeValue : modeValueList) {
            if (("" + modeValue.getValue()).equals(value)) {
                int nameResId = AppApplication.getInstance().getResources().getIdentifier(modeValue.getName(), "string", AppApplication.getInstance().getPackageName());
                return AppApplication.getInstance().getString(nameResId);
            }
        }
        return null;
    }
    
    /**
     * Fresh-air counterpart of the air-conditioner lookup, supporting mode, exhaust speed and wind
     * speed. Wind direction and any other key fall to the default case and return null. With an
     * empty device type, each supported key returns its generic label instead of a config value.
     */
    private static String getFreshAirValueName(String deviceType, String key, String value) {
        ControlDataFreshAirBean.ControlData freshAirDeviceInfoControlData = null;
        if (!TextUtils.isEmpty(deviceType)) {
            ControlDataFreshAirBean deviceBean = DeviceConfigLoader.loadDeviceConfig(AppApplication.getInstance(), deviceType, ControlDataFreshAirBean.class);
            freshAirDeviceInfoControlData = deviceBean.getControlData();
        }

        List<DeviceModeValue> modeValueList = null;
        switch (key) {
            case MODE_KEY:
                if (freshAirDeviceInfoControlData == null) {
                    return AppApplication.getInstance().getString(R.string.mode);
                }
                modeValueList = freshAirDeviceInfoControlData.getMode();
                break;
            case EXHAUST_SPEED_KEY:
                if (freshAirDeviceInfoControlData == null) {
                    return AppApplication.getInstance().getString(R.string.exhaust_wind);
                }
                modeValueList = freshAirDeviceInfoControlData.getExhaustspeed();
                break;
            case WIND_SPEED_KEY:
                if (freshAirDeviceInfoControlData == null) {
                    return AppApplication.getInstance().getString(R.string.wind_speed);
                }
                modeValueList = freshAirDeviceInfoControlData.getWindspeed();
                break;
            default:
                break;
        }
        if (modeValueList == null) {
            return null;
        }
        for (DeviceModeValue modeValue : modeValueList) {
            if (("" + modeValue.getValue()).equals(value)) {
                int nameResId = AppApplication.getInstance().getResources().getIdentifier(modeValue.getName(), "string", AppApplication.getInstance().getPackageName());
                return AppApplication.getInstance().getString(nameResId);
            }
        }
        return null;
    }
    
    /**
     * Builds the short status text for a device record. A null device, a switch, a closed dimmable
     * light, a closed climate device, and any type not listed below all give an empty string. Open
     * dimmable lights give brightness with "%", and open air conditioners and floor heaters give
     * temperature with "℃". Curtains and roller shutters give stroke percentage whether open or
     * not, and open fresh-air units give the wind speed name. Example: an open dimming light at 60
     * gives "60%".
     */
    public static String getDeviceStatusText(DeviceBean deviceBean) {
        if (deviceBean == null) {
            return "";
        }
        String statusStr = "";
        // A plain switch is checked first and always shows no status text, even when it is open.
        if (DeviceType.SWITCH.stringType.equals(deviceBean.getDeviceType())) {
            return statusStr;
        } else if (deviceBean.getIsOpen() && (DeviceType.ADJUST_LIGHT.stringType.equals(deviceBean.getDeviceType())
            || DeviceType.TCT_DL.stringType.equals(deviceBean.getDeviceType()) || DeviceType.ADJUST_COLOR.stringType
            .equals(deviceBean.getDeviceType()))) {
            // Three light types share brightness text: the dimming light, the colour-temperature
            // light and the colour light.
            statusStr = deviceBean.getLight() + "%";
        } else if (deviceBean.getIsOpen() &&
            (DeviceType.HAILIN_AIR_CONDITIONER.stringType.equals(deviceBean.getDeviceType())
                || DeviceType.DAJIN_AIR_CONDITIONER.stringType.equals(deviceBean.getDeviceType())
                || DeviceType.RILI_AIR_CONDITIONER.stringType.equals(deviceBean.getDeviceType())
                || DeviceType.YILIN_AIR_CONDITIONER.stringType.equals(deviceBean.getDeviceType())
                || DeviceType.HAILIN_FLOOR_HEATING.stringType.equals(deviceBean.getDeviceType())
                || DeviceType.YILIN_FLOOR_HEATING.stringType.equals(deviceBean.getDeviceType()))
            ) {
            statusStr = deviceBean.getTemperature() + "℃";
        } else if (DeviceType.WINDOW_CURTAINS.stringType.equals(deviceBean.getDeviceType())
            ||DeviceType.ROLLER_SHUTTER.stringType.equals(deviceBean.getDeviceType())
                ) {
            // Unlike the other branches, this one does not check getIsOpen, because the stroke
            // position is shown as a percentage in both states.
            statusStr = deviceBean.getStrokeStatePercentage() + "%";
        } else if (deviceBean.getIsOpen() &&
            (DeviceType.HUODESENG_FRESHAIR.stringType.equals(deviceBean.getDeviceType()) || DeviceType.LANSHE_FRESHAIR.stringType.equals(deviceBean.getDeviceType()))) {
            // The wind speed is turned into text with + "" so it can be matched against config
            // values. The fresh-air helper may return null here when the speed has no entry in the
            // config.
            statusStr = getFreshAirValueName(deviceBean.getDeviceType(), WIND_SPEED_KEY, deviceBean.getWindSpeed()+"");
        }
        return statusStr;
    }
    
    /**
     * Shortcut for reading a string resource through the application singleton, so callers need no
     * Context of their own.
     */
    public static String getAppString(int id) {
        return AppApplication.getInstance().getString(id);
    }
    
    /**
     * Same as getAppString but fills the resource's format placeholder with arg, for example a
     * string whose placeholder receives a device name.
     */
    public static String getFormattedAppString(int id, String arg) {
        return AppApplication.getInstance().getString(id, arg);
    }
    
    /**
     * Formats a device's attribute map into at most three display entries for a compact summary.
     * Maps with one or two entries are formatted in full. Larger maps give the first two formatted
     * values followed by "...". Order follows the map's key iteration order, so it depends on the
     * Map implementation passed in. A null or empty map gives a new empty list.
     */
    public static List<String> formatAttributeValues(String category, String deviceType, Map<String, String> attrValues, String serialNo) {
        
        if (attrValues != null && !attrValues.isEmpty()) {
            List<String> attrValueArray = new ArrayList<>();
            
            int count = 0;
            // With fewer than three entries nothing is cut, so the list has one formatted value
            // per key.
            if (attrValues.size() < 3) {
                for (String key : attrValues.keySet()) {
                    attrValueArray.add(formatAttributeValue(category, deviceType, key, attrValues.get(key), serialNo));
                }
            } else {
                for (String key : attrValues.keySet()) {
                    // Once two values are added, the third slot becomes "..." and the method
                    // returns at once. With exactly three entries, the third value is therefore
                    // replaced by "..." instead of being shown.
                    if (count == 2) {
                        attrValueArray.add("...");
                        return attrValueArray;
                    }
                    
                    attrValueArray.add(formatAttributeValue(category, deviceType, key, attrValues.get(key), serialNo));
                    
                    count++;
                }
            }
            
            return attrValueArray;
        }
        
        return new ArrayList<>();
    }
    
    /**
     * Creates the control fragment for a device by comparing its type string exactly against each
     * known type. Every branch creates the fragment and calls loadDevice with the device's serial
     * number. Unmatched types get NoDeviceFragment, so the result is never null. The device and
     * its type must be non-null, because equals is called on the type string.
     */
    public static DeviceBaseFragment createDeviceFragment(DeviceBean device, int enterType) {
        DeviceBaseFragment controlFragment = null;
        if (device.getDeviceType().equals(DeviceType.SWITCH.stringType)) {//开关
            controlFragment = SwitchDeviceFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.ADJUST_LIGHT.stringType)) {//调光灯
            controlFragment = DimmingFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.TCT_DL.stringType)) {//调色温
            controlFragment = ColorTemperatureFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.WINDOW_CURTAINS.stringType)) {//窗帘
            controlFragment = CurtainFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        }  else if (device.getDeviceType().equals(DeviceType.ROLLER_SHUTTER.stringType)) {//卷帘
            controlFragment = RollerShutterFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.HAILIN_AIR_CONDITIONER.stringType)
                || device.getDeviceType().equals(DeviceType.DAJIN_AIR_CONDITIONER.stringType)
                || device.getDeviceType().equals(DeviceType.YILIN_AIR_CONDITIONER.stringType)
                || device.getDeviceType().equals(DeviceType.RILI_AIR_CONDITIONER.stringType)) {//空调
            controlFragment = AirConditionerFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.HAILIN_FLOOR_HEATING.stringType)) {//地暖面板
            controlFragment = FloorHeatingFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.YILIN_FLOOR_HEATING.stringType)) {//地暖面板
            controlFragment = FloorHeatingFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.HUODESENG_FRESHAIR.stringType)) {
            controlFragment = FreshAirFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.LANSHE_FRESHAIR.stringType)) {
            controlFragment = FreshAirFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_1.stringType)
                || device.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_1.stringType)
                ||device.getDeviceType().equals(DeviceType.INFRARED_KEY_1.stringType)||
                device.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_2.stringType)
                || device.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_2.stringType)
                ||device.getDeviceType().equals(DeviceType.INFRARED_KEY_2.stringType) ||
                device.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_3.stringType)
                || device.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_3.stringType)
                ||device.getDeviceType().equals(DeviceType.INFRARED_KEY_3.stringType) ||
                device.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_7.stringType)
                || device.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_7.stringType)
                ||device.getDeviceType().equals(DeviceType.INFRARED_KEY_7.stringType) ||
                device.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_9.stringType)
                || device.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_9.stringType)
                ||device.getDeviceType().equals(DeviceType.INFRARED_KEY_9.stringType)
                ) {
            controlFragment = WirelessInfraredFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        }
        else if (device.getDeviceType().equals(DeviceType.WALL_SWITCH1.stringType)) {//单控
            controlFragment = OneKeyFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.WALL_SWITCH2.stringType)) {//两开开关
            controlFragment = TwoKeyFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.WALL_SWITCH3.stringType)) {//三开开关
            controlFragment = ThreeKeyFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.WALL_SWITCH4.stringType)) {//四开开关
            controlFragment = FourKeyFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.WALL_SWITCH6.stringType)) {//六开开关
            controlFragment = SixKeyFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else if (device.getDeviceType().equals(DeviceType.WALL_SWITCH8.stringType)) {//八开开关
            controlFragment = EightKeyFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        } else {//不支持控制界面
            controlFragment = NoDeviceFragment.newInstance();
            controlFragment.loadDevice(device.getDeviceSerialNo());
        }
        // The enter type is applied after loadDevice on every path, including the fallback
        // fragment.
        controlFragment.setEnterType(enterType);
        return controlFragment;
    }
    
    /**
     * Category display names indexed by getCategoryNameByModel, filled once at class load from
     * string resources, so they keep the language active at that moment. Index 5 is the default
     * used for unknown models.
     */
    public static String[] DEVICE_CATEGORY_NAMES = new String[]{
        getAppString(R.string.light_controller),
        getAppString(R.string.detector),
        getAppString(R.string.translator),
        getAppString(R.string.smart_switch),
        getAppString(R.string.smart_panel),
        getAppString(R.string.other)
    };
    
    /**
     * Maps a model code string to a category name from DEVICE_CATEGORY_NAMES; any code not listed,
     * for example "0x0009", keeps the default at index 5. The model must be non-null, because a
     * switch on a String calls hashCode on it. Two separate groups of codes both map to index 2.
     */
    public static String getCategoryNameByModel(String model) {
        String categoryName = DEVICE_CATEGORY_NAMES[5];
        switch (model) {
            case "0x0001":
            case "0x0002":
            case "0x0003":
            case "0x0004":
            case "0x0005":
            case "0x0006":
            case "0x0007":
            case "0x0008":
                categoryName = DEVICE_CATEGORY_NAMES[0];
                break;
            case "0x0501":
            case "0x0502":
            case "0x0503":
            case "0x0504":
            case "0x0505":
            case "0x0506":
            case "0x0507":
                //开关
                categoryName = DEVICE_CATEGORY_NAMES[3];
                break;
            case "0x1001":
            case "0x1002":
            case "0x1003":
            case "0x1005":
                categoryName = DEVICE_CATEGORY_NAMES[2];
                break;
            case "0x2001":
            case "0x2002":
            case "0x2003":
            case "0x2503":
            case "0x2504":
            case "0x2505":
                categoryName = DEVICE_CATEGORY_NAMES[2];
                break;
            case "0x2501":
            case "0x2502":
            case "0x2506":
                categoryName = DEVICE_CATEGORY_NAMES[1];
                break;
            case "0x0509":
                categoryName = DEVICE_CATEGORY_NAMES[4];
                break;
        }

        return categoryName;
    }
    /**
     * Linear scan over every DeviceType constant, returning the first whose stringType equals the
     * given text; null when none matches, including when typeString is null.
     */
    public static DeviceType findDeviceType(String typeString){
        for(DeviceType deviceType: DeviceType.values()){
            if(deviceType.stringType.equals(typeString)){
                return deviceType;
            }
        }
        return null;
    }
    
    /**
     * Reads one value from a device type's info string, which holds key:value pairs. The result is
     * an empty string for an unknown type, a type without info, or a key that is not present.
     * Example: info "a:1|b:2" with key "b" gives "2".
     */
    public static String getDeviceInfoValue(String typeString, String key){
        DeviceType deviceType = findDeviceType(typeString);
        if(deviceType == null){
            return "";
        }
        String info = deviceType.info;
        if(info == null){
            return "";
        }
        // entries are "key:value" pairs separated by a literal '|'
        String[] infos = info.split("\\|");
        for(String s: infos){
            // Each pair is split on every colon, and only the first two parts are used. So "k:1:2"
            // returns "1", and a pair with no colon can match its key but then has no second part
            // to return.
            if(s.split(":")[0].equals(key)){
                return s.split(":")[1];
            }
        }
        return "";
    }

    /**
     * Opens the setting screen for one attribute of a device inside a linkage. The key picks the
     * activity and adds its own extras, and after the switch every intent gets the same common
     * extras. Eight keys have cases: power, light, kelvin, stroke percentage, mode, wind speed,
     * exhaust speed and wind direction.
     */
    public static void startAttributeSettingActivity(Context context, String key, DeviceBean device, String linkageSerialNo) {
        Intent intent = null;
        switch (key) {
            case POWER_KEY:
                intent = new Intent(context, SwitchStatusActivity.class);
                // The power screen is opened with type 0; the other cases pass the device's own
                // type or device type instead.
                intent.putExtra("type", 0);
                break;
            case LIGHT_KEY:
                intent = new Intent(context, BrightnessSettingActivity.class);
                intent.putExtra("device_type", device.getDeviceType());
                break;
            case KELVIN_KEY:
                intent = new Intent(context, ColorTemperatureSettingActivity.class);
                intent.putExtra("device_type", device.getDeviceType());
                break;
            case STROKE_PERCENTAGE_KEY:
                intent = new Intent(context, SelectCurtainsStatusActivity.class);
                break;
            case MODE_KEY:
                intent = new Intent(context, SelectDeviceModeActivity.class);
                intent.putExtra("type", device.getType());
                // Mode, wind speed and wind direction pass both the device's type and its device
                // type, so the chosen screen can load the matching options.
                intent.putExtra("device_type", device.getDeviceType());
                break;
            case WIND_SPEED_KEY:
                intent = new Intent(context, SelectDeviceWindSpeedActivity.class);
                intent.putExtra("type", device.getType());
                intent.putExtra("device_type", device.getDeviceType());
                break;
            case EXHAUST_SPEED_KEY:
                intent = new Intent(context, SelectDeviceExhaustWindSpeedActivity.class);
                intent.putExtra("device_type", device.getDeviceType());
                break;
            case WIND_DIRECTION_KEY:
                intent = new Intent(context, SelectDeviceWindDirectionActivity.class);
                intent.putExtra("type", device.getType());
                intent.putExtra("device_type", device.getDeviceType());
                break;

        }
        // The linkage serial number is sent as "serial_no" and the device's own serial as
        // "device_serial_no". Screens receiving these must not mix up the two extras.
        intent.putExtra("serial_no", linkageSerialNo);
        intent.putExtra("device_serial_no", device.getDeviceSerialNo());
        intent.putExtra("device_name", device.getName());
        intent.putExtra("device_image", device.getImageUrl());
        context.startActivity(intent);
    }

}
