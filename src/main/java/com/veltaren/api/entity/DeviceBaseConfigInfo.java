/*
 * Holds one device type's base configuration: flags, trigger and binding lists and setting rows;
 * DeviceBean.setDeviceBaseConfigInfo copies every field except settingData.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class DeviceBaseConfigInfo {
    private String type;
    private int trigger;
    private int isMission;
    private int isEnvironment;
    private int environmentType;
    private int hasControlCard;
    private String mainControlType;
    private int hasCard;
    private List<DeviceTriggerType> triggerData;
    private List<DeviceBindingData> bingingData;
    private List<List<String>> settingData;
}
