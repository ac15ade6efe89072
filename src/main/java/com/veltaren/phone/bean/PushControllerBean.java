/*
 * Holds a controller's serial number together with a state type and an operation value, as in the
 * sample in the field comment. opr is kept as a String, while stateType is an int.
 */
package com.veltaren.phone.bean;

public class PushControllerBean {

    /**
     * controllerSerialNo : 控制器序列号
     * stateType : 4
     * opr : 1
     */

    private String controllerSerialNo;
    private int stateType;
    private String opr;

    public String getControllerSerialNo() {
        return controllerSerialNo;
    }

    public void setControllerSerialNo(String controllerSerialNo) {
        this.controllerSerialNo = controllerSerialNo;
    }

    public int getStateType() {
        return stateType;
    }

    public void setStateType(int stateType) {
        this.stateType = stateType;
    }

    public String getOpr() {
        return opr;
    }

    public void setOpr(String opr) {
        this.opr = opr;
    }
}
