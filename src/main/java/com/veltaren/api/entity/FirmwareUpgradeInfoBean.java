/*
 * Reports one device's firmware versions, upgrade state and progress, with accessors generated by
 * Lombok.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * A device's firmware upgrade state: versions, state type and progress step (0-100).
 */
@Getter
@Setter
public class FirmwareUpgradeInfoBean {
    private String deviceSerialNo;
    private String currentVersion;
    private String upgradeVersion;
    private String description;
    private int upgradeStateType;
    /**
     * Progress as a whole percentage, so 50 means halfway.
     */
    private int step;
}
