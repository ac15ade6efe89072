/*
 * Plain data holder; Lombok generates the getter and setter for both fields.
 */
package com.veltaren.phone.bean;

import lombok.Getter;
import lombok.Setter;

/**
 * The product being added: its name and logo path.
 */
@Getter
@Setter
public class AddDeviceInfoBean {
    private String name;
    private String logo;
}
