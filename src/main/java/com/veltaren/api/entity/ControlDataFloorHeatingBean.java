/*
 * Wraps a floor heating device's temperature limits and allowed modes in a single nested
 * controlData object, with Lombok supplying all the accessors.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * The control configuration of a floor heating device type, read from its config file.
 */
@Getter
@Setter
public class ControlDataFloorHeatingBean {

    private ControlData controlData;

    /**
     * Floor heating control limits: the temperature range and the modes the device allows.
     */
    @Getter
    @Setter
    public static class ControlData {
        private float temperature_min;
        private float temperature_max;
        /**
         * Entries compare by name and value only, so list lookups such as contains ignore the
         * image.
         */
        private List<DeviceModeValue> mode;   //模式
    }
}
