/*
 * Wraps one ControlData holding an int colour-temperature range and a list of ColorData entries,
 * each with a name, an int value, an int color and a color_16 string. All fields are plain stored
 * values with no checks, and object and list fields stay null until set.
 */
package com.veltaren.api.entity;

import java.util.List;

public class ControlDataColorTemperatureBean {

    private ControlData controlData;

    public ControlData getControlData() {
        return controlData;
    }

    public void setControlData(ControlData controlData) {
        this.controlData = controlData;
    }

    public static class ControlData {
        /**
         * Ints, so the range has whole-number bounds only; nothing keeps the minimum below the
         * maximum.
         */
        private int colourtemperature_min;
        private int colourtemperature_max;
        private List<ColorData> colorData;

        public int getColourtemperature_min() {
            return colourtemperature_min;
        }

        public void setColourtemperature_min(int colourtemperature_min) {
            this.colourtemperature_min = colourtemperature_min;
        }

        public int getColourtemperature_max() {
            return colourtemperature_max;
        }

        public void setColourtemperature_max(int colourtemperature_max) {
            this.colourtemperature_max = colourtemperature_max;
        }

        public List<ColorData> getColorData() {
            return colorData;
        }

        public void setColorData(List<ColorData> colorData) {
            this.colorData = colorData;
        }
    }

    /**
     * color and color_16 are separate fields; setting one never changes the other, so any
     * agreement between them is up to whoever fills the bean.
     */
    public static class ColorData {
        private String name;
        private int value;
        private int color;
        private String color_16;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getColor_16() {
            return color_16;
        }

        public void setColor_16(String color_16) {
            this.color_16 = color_16;
        }
    }

}
