/*
 * Groups a target device serial number and its deviceState with two further fields, useId and
 * sceneSerialNo, which are marked as scene fields. All four are independent references that stay
 * null until set, and nothing here requires either group to be filled.
 */
package com.veltaren.api.entity;

public class SwitchBindActionBean {
    private String deviceSerialNo;//绑定设备序列号
    /**
     * The device's DeviceState; its status carries the value the switch sets on the device.
     */
    private DeviceState deviceState;//绑定设备状态
    //场景字段
    private String useId;
    private String sceneSerialNo;


    public String getDeviceSerialNo() {
        return deviceSerialNo;
    }

    public void setDeviceSerialNo(String deviceSerialNo) {
        this.deviceSerialNo = deviceSerialNo;
    }

    public DeviceState getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(DeviceState deviceState) {
        this.deviceState = deviceState;
    }

    public String getUseId() {
        return useId;
    }

    public void setUseId(String useId) {
        this.useId = useId;
    }

    public String getSceneSerialNo() {
        return sceneSerialNo;
    }

    public void setSceneSerialNo(String sceneSerialNo) {
        this.sceneSerialNo = sceneSerialNo;
    }
}
