/*
 * Plain data holder; Lombok generates the getters and setters for the key and value pair.
 */
package com.veltaren.phone.ui.shotview;

import lombok.Getter;
import lombok.Setter;

/**
 * One action chosen in a device shot view: the status key and the value it is set to.
 */
@Getter
@Setter
public class DeviceShotActBean {
    private String key;
    private String value;
}
