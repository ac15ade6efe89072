/*
 * Wraps one ControlData holding a float temperature range and four lists of DeviceModeValue
 * options. Both classes only store and return what they are given: nothing checks that the minimum
 * is below the maximum, and every list stays null until set.
 */
package com.veltaren.api.entity;

import java.util.List;

public class ControlDataAirConditionerBean {

    private ControlData controlData;

    public ControlData getControlData() {
        return controlData;
    }

    public void setControlData(ControlData controlData) {
        this.controlData = controlData;
    }

    /**
     * Static nested class, so it can be created and filled without an instance of the outer bean.
     */
    public static class ControlData {
        /**
         * Floats here, while the fresh-air bean uses ints, so fractional bounds such as 16.5 are
         * kept.
         */
        private float temperature_min;
        private float temperature_max;

        /**
         * The four lists share the DeviceModeValue type; each is stored by reference and may be
         * null or empty.
         */
        private List<DeviceModeValue> mode;   //模式
        private List<DeviceModeValue> winddirection; //风向
        private List<DeviceModeValue> windspeed;  //风速
        private List<DeviceModeValue> lock;   //锁定

        public float getTemperature_min() {
            return temperature_min;
        }

        public void setTemperature_min(float temperature_min) {
            this.temperature_min = temperature_min;
        }

        public float getTemperature_max() {
            return temperature_max;
        }

        public void setTemperature_max(float temperature_max) {
            this.temperature_max = temperature_max;
        }

        public List<DeviceModeValue> getMode() {
            return mode;
        }

        public void setMode(List<DeviceModeValue> mode) {
            this.mode = mode;
        }

        public List<DeviceModeValue> getWinddirection() {
            return winddirection;
        }

        public void setWinddirection(List<DeviceModeValue> winddirection) {
            this.winddirection = winddirection;
        }

        public List<DeviceModeValue> getWindspeed() {
            return windspeed;
        }

        public void setWindspeed(List<DeviceModeValue> windspeed) {
            this.windspeed = windspeed;
        }

        public List<DeviceModeValue> getLock() {
            return lock;
        }

        public void setLock(List<DeviceModeValue> lock) {
            this.lock = lock;
        }
    }

}
