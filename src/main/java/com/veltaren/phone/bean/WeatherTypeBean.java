/*
 * Plain holder with Lombok accessors; name and image hold attribute names as text, to be looked up
 * before use.
 */
package com.veltaren.phone.bean;

import com.veltaren.api.entity.WeatherValueBean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A group of weather values (WeatherConditionType.json): its type code, the names of its string
 * and icon attribute, and the values in it.
 */
@Getter
@Setter
public class WeatherTypeBean {
    private int type;
    private String name;
    private String image;
    private List<WeatherValueBean> values;
}
