/*
 * Enum of device categories, each pairing a lowercase string key with an int code equal to its
 * declaration position, so reordering constants changes every later intType.
 */
package app.device.text;

public enum DeviceCategory {
    LIGHT("light"), WIRELESS_433("wireless_433"), WIRELESS_315("wireless_315"), INFRARED("infrared"),
    WALL_SWITCH("wall_switch"),AIRCONDITIONER("airconditioner"),FRESHAIR("freshair"),FLOORHEATING("floorheating"),
    CURTAIN("curtain"),TRIGGER("trigger");
    public String stringType;
    public int intType;

    DeviceCategory(String stringType) {
        this.stringType = stringType;
        intType = ordinal();
    }
}
