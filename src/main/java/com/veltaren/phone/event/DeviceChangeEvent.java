/*
 * Carries one device change as a message: its room serial number, its device serial number and
 * whether it is a favourite.
 */
package com.veltaren.phone.event;

public class DeviceChangeEvent {

    public String roomSerialNo;

    public String deviceSerialNo;

    public boolean isFavourite;

    public DeviceChangeEvent(String roomSerialNo, String deviceSerialNo, boolean isFavourite) {
        this.roomSerialNo = roomSerialNo;
        this.deviceSerialNo = deviceSerialNo;
        this.isFavourite = isFavourite;
    }


}
