/*
 * Carries two lists of TimesBean records, one before and one after; both start null, and the
 * setters keep the given list itself, so later changes to it show through the getters.
 */
package com.veltaren.api.entity;

import java.util.List;

public class BeforeAfterTimesBean {

    private List<TimesBean> beforeTimeRecords;
    private List<TimesBean> afterTimeRecords;

    public List<TimesBean> getBeforeTimeRecords() {
        return beforeTimeRecords;
    }

    public void setBeforeTimeRecords(List<TimesBean> beforeTimeRecords) {
        this.beforeTimeRecords = beforeTimeRecords;
    }

    public List<TimesBean> getAfterTimeRecords() {
        return afterTimeRecords;
    }

    public void setAfterTimeRecords(List<TimesBean> afterTimeRecords) {
        this.afterTimeRecords = afterTimeRecords;
    }
}
