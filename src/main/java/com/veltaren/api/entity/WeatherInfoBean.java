/*
 * Holds a weather code and the Celsius temperature as text, so the temperature needs parsing
 * before any arithmetic.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * The current weather at a location: the weather code (looked up in WeatherIcon.json) and the
 * temperature in degrees Celsius as text.
 */
@Getter
@Setter
public class WeatherInfoBean {
    private int weatherCode;
    private String temperatureC;
}
