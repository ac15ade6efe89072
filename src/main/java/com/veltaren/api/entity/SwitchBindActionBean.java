package com.veltaren.api.entity;

/**
 * One bound action of a switch. deviceSerialNo and deviceState describe a device target; useId and
 * sceneSerialNo are the scene fields.
 */
public class SwitchBindActionBean {
    private String deviceSerialNo;//绑定设备序列号
    /**
     * Shares SwitchBindBean.DeviceState, so a change there changes this shape too.
     */
    private SwitchBindBean.DeviceState deviceState;//绑定设备状态
    //场景字段
    private String useId;
    private String sceneSerialNo;


    public String getDeviceSerialNo() {
        return deviceSerialNo;
    }

    public void setDeviceSerialNo(String deviceSerialNo) {
        this.deviceSerialNo = deviceSerialNo;
    }

    public SwitchBindBean.DeviceState getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(SwitchBindBean.DeviceState deviceState) {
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
