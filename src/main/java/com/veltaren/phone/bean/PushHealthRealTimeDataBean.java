/*
 * Plain holder with Lombok accessors; the reading arrives as a single string.
 */
package com.veltaren.phone.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * A real-time health reading pushed through the hub.
 */
@Getter
@Setter
public class PushHealthRealTimeDataBean {
    private String deviceSerialNo;
    private String data;
}
