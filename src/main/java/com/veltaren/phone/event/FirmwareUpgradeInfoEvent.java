/*
 * Wraps one FirmwareUpgradeInfoBean in a public field so the upgrade details travel as a single
 * message.
 */
package com.veltaren.phone.event;

import com.veltaren.api.entity.FirmwareUpgradeInfoBean;

public class FirmwareUpgradeInfoEvent {

    public FirmwareUpgradeInfoBean mFirmwareUpgradeInfoBean;

    public FirmwareUpgradeInfoEvent(FirmwareUpgradeInfoBean firmwareUpgradeInfoBean) {
        mFirmwareUpgradeInfoBean = firmwareUpgradeInfoBean;
    }
}
