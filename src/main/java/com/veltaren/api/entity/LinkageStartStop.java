/*
 * Plain holder for string ids, a serial number, a name and a linkage serial number, plus a boolean
 * flag. All strings start null and the flag starts false. The accessors only read and write
 * fields, with no checks.
 */
package com.veltaren.api.entity;

public class LinkageStartStop {
    private String id;
    private String serialNo;
    private String taskStartStopId;
    private String linkageName;
    private String linkageSerialNo;
    private boolean isDisable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getLinkageName() {
        return linkageName;
    }

    public void setLinkageName(String linkageName) {
        this.linkageName = linkageName;
    }

    public String getLinkageSerialNo() {
        return linkageSerialNo;
    }

    public void setLinkageSerialNo(String linkageSerialNo) {
        this.linkageSerialNo = linkageSerialNo;
    }

    /**
     * The field is isDisable, but its accessor pair is isDisable and setDisable, so tools that map
     * properties by accessor name see a property called disable.
     */
    public boolean isDisable() {
        return isDisable;
    }

    public void setDisable(boolean disable) {
        isDisable = disable;
    }

    public String getTaskStartStopId() {
        return taskStartStopId;
    }

    public void setTaskStartStopId(String taskStartStopId) {
        this.taskStartStopId = taskStartStopId;
    }
}
