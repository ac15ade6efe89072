/*
 * Holds one device action: its name, value, device serial number, and a key computed once from all
 * five constructor inputs.
 */
package app.smart.home.device.act;

import app.device.text.DeviceStatusFormatter;

public class DeviceActItem {
    public String name, key, value, serialNo;
    private String type, deviceType;

    public DeviceActItem(String type, String deviceType, String name, String value, String deviceSerialNo) {
        this.type = type;
        this.deviceType = deviceType;
        this.name = name;
        this.value = value;
        this.serialNo = deviceSerialNo;
        // Computed only here, so later changes to the public fields leave key as it was.
        this.key = DeviceStatusFormatter.formatAttributeValue(type, deviceType, name, value, deviceSerialNo);
    }
}
