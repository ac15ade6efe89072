/*
 * Wraps one PushHealthRealTimeDataBean in a public field so the pushed health reading travels as a
 * single message.
 */
package com.veltaren.phone.event;

import com.veltaren.phone.bean.PushHealthRealTimeDataBean;

public class RefreshHealthRealTimeDataEvent {

    public PushHealthRealTimeDataBean mPushHealthRealTimeDataBean;

    public RefreshHealthRealTimeDataEvent(PushHealthRealTimeDataBean pushHealthRealTimeDataBean) {
        mPushHealthRealTimeDataBean = pushHealthRealTimeDataBean;
    }
}
