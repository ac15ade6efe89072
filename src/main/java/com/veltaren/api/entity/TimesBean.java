/*
 * A plain data holder for one time or task record, filled and read through paired getters and
 * setters with no other logic. The only getters that change what they return are getDate and
 * getTime, which trim the stored text and turn null into an empty string. Every other getter
 * returns the stored value unchanged, so it may be null or, for the int fields, 0 when never set.
 */
package com.veltaren.api.entity;

import java.util.List;

public class TimesBean {
    private String dateTime;
    private int    executionType;
    private int    executionState;
    private String title;
    /**
     * The list is stored and returned as the same reference, so changes made through either the
     * setter's argument or the getter's result show up in the bean.
     */
    private List<String> content;
    private String logo;
    private String houseSerialNo;
    private int timeType;
    private String executionSerialNo;
    private int taskType;

    private String date;
    private String time;
    private String timeRecordSerialNo;//时间记录流水号


    public String getTimeRecordSerialNo() {
        return timeRecordSerialNo;
    }

    public void setTimeRecordSerialNo(String timeRecordSerialNo) {
        this.timeRecordSerialNo = timeRecordSerialNo;
    }

    public String getDate() {
        // Callers never get null here: a null date gives "", and surrounding spaces are stripped,
        // so "  abc " is returned as "abc".
        return date!=null?date.trim():"";
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        // Same rule as getDate: " 09:30 " is returned as "09:30", and null comes back as "".
        return time!=null?time.trim():"";
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDateTime() {
        // Unlike getDate and getTime, this returns the raw value, so it can be null or carry
        // spaces.
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getExecutionType() {
        return executionType;
    }

    public void setExecutionType(int executionType) {
        this.executionType = executionType;
    }

    public int getExecutionState() {
        return executionState;
    }

    public void setExecutionState(int executionState) {
        this.executionState = executionState;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getHouseSerialNo() {
        return houseSerialNo;
    }

    public void setHouseSerialNo(String houseSerialNo) {
        this.houseSerialNo = houseSerialNo;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public String getExecutionSerialNo() {
        return executionSerialNo;
    }

    public void setExecutionSerialNo(String executionSerialNo) {
        this.executionSerialNo = executionSerialNo;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }
}
