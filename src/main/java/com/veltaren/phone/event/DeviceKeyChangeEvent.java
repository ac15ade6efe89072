/*
 * Carries the serial number of one device as a message.
 */
package com.veltaren.phone.event;

public class DeviceKeyChangeEvent {

    public String deviceSerialNo;

    public DeviceKeyChangeEvent(String deviceSerialNo) {

        this.deviceSerialNo = deviceSerialNo;

    }
}
