/*
 * Asks for a scene refresh, either for one room and favourite flag, or for everything when the
 * no-argument constructor sets isAll.
 */
package com.veltaren.phone.event;

public class RefreshSceneEvent {

    public String roomSerialNo;

    public boolean isFavourite;

    public boolean isAll;

    public RefreshSceneEvent(String roomSerialNo, boolean isFavourite) {
        this.roomSerialNo = roomSerialNo;
        this.isFavourite = isFavourite;
    }


    public RefreshSceneEvent() {
        isAll = true;
    }
}
