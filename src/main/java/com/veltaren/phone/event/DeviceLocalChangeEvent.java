/*
 * Carries a room serial number, a device serial number and a favourite flag in public fields that
 * the constructor sets.
 */
package com.veltaren.phone.event;

public class DeviceLocalChangeEvent {

    public String roomSerialNo;

    public String deviceSerialNo;

    public boolean isFavourite;

    public DeviceLocalChangeEvent(String roomSerialNo, String deviceSerialNo, boolean isFavourite) {
        this.roomSerialNo = roomSerialNo;
        this.deviceSerialNo = deviceSerialNo;
        this.isFavourite = isFavourite;
    }


}
