/*
 * Plain holder with Lombok accessors, one instance per entry of the icon list.
 */
package com.veltaren.phone.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * Maps a weather code to the name of its mipmap image (WeatherIcon.json).
 */
@Getter
@Setter
public class WeatherIconBean {
    private int code;
    private String image;
}
