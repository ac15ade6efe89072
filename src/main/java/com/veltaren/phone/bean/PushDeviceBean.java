/*
 * Holds a device serial number with its state data, whose only content is a DeviceState.StatusDTO.
 */
package com.veltaren.phone.bean;

import com.veltaren.api.entity.DeviceState;

public class PushDeviceBean {
    private String deviceSerialNo;
    private StateDataDTO stateData;

    public String getDeviceSerialNo() {
        return deviceSerialNo;
    }

    public void setDeviceSerialNo(String deviceSerialNo) {
        this.deviceSerialNo = deviceSerialNo;
    }

    public StateDataDTO getStateData() {
        return stateData;
    }

    public void setStateData(StateDataDTO stateData) {
        this.stateData = stateData;
    }

    /**
     * Wrapper level between the device and its status; getStatus() returns null until a status has
     * been set.
     */
    public static class StateDataDTO {
        private DeviceState.StatusDTO status;

        public DeviceState.StatusDTO getStatus() {
            return status;
        }

        public void setStatus(DeviceState.StatusDTO status) {
            this.status = status;
        }

    }
}
