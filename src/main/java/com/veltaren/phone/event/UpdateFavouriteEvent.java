/*
 * Carries a favourite update type, either TYPE_ADD (1) or TYPE_CANCEL (2); the constructor does
 * not check the value.
 */
package com.veltaren.phone.event;

public class UpdateFavouriteEvent {

    public final static int TYPE_ADD = 1;
    public final static int TYPE_CANCEL = 2;
    public int type;

    public UpdateFavouriteEvent(int type) {
        this.type = type;
    }
}
