/*
 * Holds a device's MAC address, which fastjson binds to the JSON key "MAC".
 */
package device.find;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 设备信息
 */
public class DeviceInfo {
    @JSONField(name = "MAC")
    private String mac;

    public void setMac(String MAC) {
        this.mac = MAC;
    }

    public String getMac() {
        return mac;
    }
}
