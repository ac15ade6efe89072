/*
 * Asks for a device refresh, either for one room and favourite flag, or for everything when the
 * no-argument constructor sets isAll.
 */
package com.veltaren.phone.event;

public class RefreshDeviceEvent {

    public String roomSerialNo;

    public boolean isFavourite;

    public boolean isAll;

    public RefreshDeviceEvent(String roomSerialNo, boolean isFavourite) {
        this.roomSerialNo = roomSerialNo;
        this.isFavourite = isFavourite;
    }


    public RefreshDeviceEvent() {
        isAll = true;
    }
}
