/*
 * Enumerates concrete device models, each with a string key, an int code, and for remote keypads
 * an info string of pipe-separated key:value pairs. getDeviceTypeInfo reads a single field out of
 * that info string by key. Other code, such as DeviceActViewFactory, picks behaviour by comparing
 * a device's type string against stringType values.
 */
package app.device.text;

import android.text.TextUtils;

public enum DeviceType {
    //灯
    ADJUST_LIGHT("adjustLight"),
    SWITCH("switch"),
    ADJUST_COLOR("adjustcolor"),
    TCT_DL("tctdl"),

//    窗帘
    ROLLER_SHUTTER("rollershutter"),
    WINDOW_CURTAINS("windowcurtains"),

//    空调
    HAILIN_AIR_CONDITIONER("hailin_airconditioner"),
    DAJIN_AIR_CONDITIONER("dajin_airconditioner"),
    YILIN_AIR_CONDITIONER("yilin_airconditioner"),
    RILI_AIR_CONDITIONER("rili_airconditioner"),


//    地暖
    HAILIN_FLOOR_HEATING("hailin_floor_heating"),
    YILIN_FLOOR_HEATING("yilin_floor_heating"),

//    新风
    HUODESENG_FRESHAIR("huodeseng_freshair"),
    LANSHE_FRESHAIR("lanshe_freshair"),


//    遥控
//    1键
    WIRELESS_433_KEY_1("wireless_433_key_1","type:wireless_433|keynum:1|learn:wirelesslearn_433|ctrl:wirelessctrl_433"),
    WIRELESS_433_KEY_2("wireless_433_key_2","type:wireless_433|keynum:2|learn:wirelesslearn_433|ctrl:wirelessctrl_433"),
//    3键
    WIRELESS_433_KEY_3("wireless_433_key_3","type:wireless_433|keynum:3|learn:wirelesslearn_433|ctrl:wirelessctrl_433|custom:1"),
    //    7键
    WIRELESS_433_KEY_7("wireless_433_key_7","type:wireless_433|keynum:7|learn:wirelesslearn_433|ctrl:wirelessctrl_433"),
    //    9键
    WIRELESS_433_KEY_9("wireless_433_key_9","type_d:wireless_433|keynum:9|learn:wirelesslearn_433|ctrl:wirelessctrl_433|custom:1"),
//    315 遥控
//    1键
    WIRELESS_315_KEY_1("wireless_315_key_1","type:wireless_315|keynum:1|learn:wirelesslearn_315|ctrl:wirelessctrl_315"),
    WIRELESS_315_KEY_2("wireless_315_key_2","type:wireless_315|keynum:2|learn:wirelesslearn_315|ctrl:wirelessctrl_315"),
//    3键
    WIRELESS_315_KEY_3("wireless_315_key_3","type:wireless_315|keynum:3|learn:wirelesslearn_315|ctrl:wirelessctrl_315"),
    //    7键
    WIRELESS_315_KEY_7("wireless_315_key_7","type:wireless_315|keynum:7|learn:wirelesslearn_315|ctrl:wirelessctrl_315"),
    //    9键
    WIRELESS_315_KEY_9("wireless_315_key_9","type_d:wireless_315|keynum:9|learn:wirelesslearn_315|ctrl:wirelessctrl_315"),
//    红外
//    1键
    INFRARED_KEY_1("infra-red_key_1","type:infrared|keynum:1|learn:irlearn|ctrl:irctrl"),
//    2键
    INFRARED_KEY_2("infra-red_key_2","type_d:infrared|keynum:2|learn:irlearn|ctrl:irctrl"),
//    3键
    INFRARED_KEY_3("infra-red_key_3","type_d:infrared|keynum:3|learn:irlearn|ctrl:irctrl|custom:1"),
    //    7键
    INFRARED_KEY_7("infra-red_key_7","type:infrared|keynum:7|learn:irlearn|ctrl:irctrl"),
    //    9键
    INFRARED_KEY_9("infra-red_key_9","type:infrared|keynum:9|learn:irlearn|ctrl:irctrl|custom:1"),

//    墙壁开关
    WALL_SWITCH1("wall_switch1"),
    WALL_SWITCH2("wall_switch2"),
    WALL_SWITCH3("wall_switch3"),
    WALL_SWITCH4("wall_switch4"),

    WALL_SWITCH6("wall_switch6"),
    WALL_SWITCH8("wall_switch8"),

    // 人体传感器
    HUMAN_BODY_SENSOR("human_body_sensor"),
    // 人体传感器
    HUMAN_BODY_SENSOR2("human_body_sensor2"),
    HUMAN_BODY_SENSOR_RADAR("human_body_sensor_radar"), //雷达人体传感器
    ;

    public final String stringType;
    /**
     * Equals ordinal(), so inserting or reordering constants shifts the code of every constant
     * after the change.
     */
    public final int intType;
    /**
     * Empty for constants built with the one-argument constructor, so getDeviceTypeInfo returns an
     * empty string for every key on them.
     */
    public final String info;

    DeviceType(String stringType) {
        this.stringType = stringType;
        this.intType = ordinal();
        info = "";
    }

    DeviceType(String stringType, String info) {
        this.stringType = stringType;
        this.intType = ordinal();
        this.info = info;

    }
    /**
     * Returns the value after "key:" in info, or an empty string when info is empty or the key is
     * absent; e.g. WIRELESS_433_KEY_3 with key "keynum" matches "|keynum:" and reads up to the
     * next '|', giving "3".
     */
    public String getDeviceTypeInfo(String key) {
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        // Wrapping in '|' lets the first pair match "|key:" and gives the last value a closing
        // delimiter, so the end search below always finds one.
        String info_fix = "|" + info + "|";
        // Anchoring on a leading '|' and a trailing ':' means only a whole key matches, not the
        // tail of a longer key or text inside a value.
        int sIndex = info_fix.indexOf("|" + key + ":");
        if (sIndex < 0) {
            return  "";
        }
        // Skips the '|', the key and the ':' so sIndex points at the value's first character.
        sIndex += key.length()+2;
        int eIndex = info_fix.indexOf("|",sIndex);
        return  info_fix.substring(sIndex,eIndex);
    }
}
