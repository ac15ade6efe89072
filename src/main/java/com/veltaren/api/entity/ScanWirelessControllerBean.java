/*
 * Holds one scanned wireless device, the gateways that can add it and the devices it contains, all
 * as fields accessed through Lombok.
 */
package com.veltaren.api.entity;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A wireless device found by a Bluetooth scan: its serial, name and icon, the gateways that can
 * reach it, the devices it holds, and the add status shown in the list (1 adding, 2 added,
 * 3 failed).
 */
@Getter
@Setter
public class ScanWirelessControllerBean {
    private String deviceSn;
    private String name;
    private String imageUrl;
    /**
     * Starts at 0, which is outside the 1 to 3 range, until a status is set.
     */
    private int addStatus;
    /**
     * Null until set, like every list field here.
     */
    private List<MasterController> masterControllers;
    private List<DeviceItem> deviceItems;

    /**
     * A gateway that can add the device.
     */
    @Getter
    @Setter
    public static class MasterController {
        private String controllerSerialNo;
        private String name;
        private String codeNo;
    }

    /**
     * One device of the scanned controller; linkType 1 places it in a room, 2 in no room.
     */
    @Getter
    @Setter
    public static class DeviceItem {
        private String deviceType;
        private String name;
        private String imageUrl;
        private String roomSerialNo;
        /**
         * Decides whether roomSerialNo applies; with 2, the device has no room.
         */
        private int linkType;
    }
}
