/*
 * Holds an smsID string and two second counts, intervalSec and timeOutSec, which read 0 until set
 * because they are primitive ints.
 */
package com.veltaren.api.entity;

public class SmsBean {

    private int intervalSec;
    private int timeOutSec;
    private String smsID;

    public int getIntervalSec() {
        return intervalSec;
    }

    public void setIntervalSec(int intervalSec) {
        this.intervalSec = intervalSec;
    }

    public int getTimeOutSec() {
        return timeOutSec;
    }

    public void setTimeOutSec(int timeOutSec) {
        this.timeOutSec = timeOutSec;
    }

    public String getSmsID() {
        return smsID;
    }

    public void setSmsID(String smsID) {
        this.smsID = smsID;
    }
}
