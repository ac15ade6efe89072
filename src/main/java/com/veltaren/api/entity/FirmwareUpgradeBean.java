/*
 * Request body that names the upgrade target by a type code and a serial number.
 */
package com.veltaren.api.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * The request part of a firmware upgrade query: what is upgraded (upgradeType) and its serial
 * number.
 */
@Getter
@Setter
public class FirmwareUpgradeBean {
    private int upgradeType;
    private String upgradeSerialNo;
}
