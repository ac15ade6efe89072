/*
 * Groups three ElecBean entries for today, the last seven days and the last thirty days, each
 * holding nullable Float elec and bill values. All three stay null until set, and nothing here
 * computes or checks them.
 */
package com.veltaren.api.entity;

public class ElecPeriodBean {

    private ElecBean today;
    private ElecBean lastSevenDays;
    private ElecBean lastThirtyDays;

    public ElecBean getToday() {
        return today;
    }

    public void setToday(ElecBean today) {
        this.today = today;
    }

    public ElecBean getLastSevenDays() {
        return lastSevenDays;
    }

    public void setLastSevenDays(ElecBean lastSevenDays) {
        this.lastSevenDays = lastSevenDays;
    }

    public ElecBean getLastThirtyDays() {
        return lastThirtyDays;
    }

    public void setLastThirtyDays(ElecBean lastThirtyDays) {
        this.lastThirtyDays = lastThirtyDays;
    }

    public static class ElecBean{
        public Float elec;
        public Float bill;

    }
}
