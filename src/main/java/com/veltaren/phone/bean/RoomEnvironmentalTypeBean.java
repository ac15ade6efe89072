/*
 * Two-level holder with Lombok accessors: a room's serial number and floor-room name, plus a list
 * of sensor type entries.
 */
package com.veltaren.phone.bean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A room with the environmental sensor types found in it, one device per type.
 */
@Getter
@Setter
public class RoomEnvironmentalTypeBean {
    private String roomSerialNo;
    private String floorRoomName;
    private List<EnvironmentalType> environmentalTypes;

    /**
     * One sensor type (2 temperature, 3 humidity, 5 PM2.5, 9 human body, 10 human presence) and
     * the device that reports it; typeIcon is a theme attribute.
     */
    @Getter
    @Setter
    public static class EnvironmentalType {
        private int type;
        private String typeName;
        /**
         * Holds an attribute id, not a drawable id, so it must be resolved against the current
         * theme before use.
         */
        private int typeIcon;
        private String deviceName;
        private String deviceSerialNo;
    }
}
