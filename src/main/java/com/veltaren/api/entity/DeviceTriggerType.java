/*
 * Holds the key and display name of one device trigger state.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * One state a device can trigger a linkage on; the key selects the condition screen.
 */
@Getter
@Setter
public class DeviceTriggerType {
    private String key;
    private String name;
}
