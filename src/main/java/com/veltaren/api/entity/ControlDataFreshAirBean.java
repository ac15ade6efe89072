/*
 * Wraps one ControlData holding an int temperature range and three lists of DeviceModeValue
 * options; values are stored as given, with no range check, and the lists stay null until set.
 */
package com.veltaren.api.entity;

import java.util.List;

public class ControlDataFreshAirBean {

    private ControlData controlData;

    public ControlData getControlData() {
        return controlData;
    }

    public void setControlData(ControlData controlData) {
        this.controlData = controlData;
    }

    public static class ControlData {
        /**
         * Ints here, unlike the float range in the air-conditioner bean, so a fractional bound
         * such as 16.5 cannot be held.
         */
        private int temperature_min;
        private int temperature_max;
        /**
         * Lists are kept by reference; the getters return the same list objects the setters
         * received.
         */
        private List<DeviceModeValue> mode; //模式
        private List<DeviceModeValue> windspeed; //风速
        private List<DeviceModeValue> exhaustspeed; //排气风速

        public int getTemperature_min() {
            return temperature_min;
        }

        public void setTemperature_min(int temperature_min) {
            this.temperature_min = temperature_min;
        }

        public int getTemperature_max() {
            return temperature_max;
        }

        public void setTemperature_max(int temperature_max) {
            this.temperature_max = temperature_max;
        }

        public List<DeviceModeValue> getMode() {
            return mode;
        }

        public void setMode(List<DeviceModeValue> mode) {
            this.mode = mode;
        }

        public List<DeviceModeValue> getWindspeed() {
            return windspeed;
        }

        public void setWindspeed(List<DeviceModeValue> windspeed) {
            this.windspeed = windspeed;
        }

        public List<DeviceModeValue> getExhaustspeed() {
            return exhaustspeed;
        }

        public void setExhaustspeed(List<DeviceModeValue> exhaustspeed) {
            this.exhaustspeed = exhaustspeed;
        }
    }
}
