/*
 * Pairs a weather code with the name of a string resource; the two constructors allow either empty
 * creation or creation in one step.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * One weather value of a weather condition: its code and the name of its string resource.
 */
@Getter
@Setter
public class WeatherValueBean {
    private int value;
    private String name;

    /**
     * Leaves value at 0 and name at null for the setters to fill.
     */
    public WeatherValueBean() {
    }

    public WeatherValueBean(int value, String name) {
        this.value = value;
        this.name = name;
    }
}
