/*
 * Describes one switch binding: its identifiers, int type codes, the bound action name, and two
 * lists. bindAction holds SwitchBindActionBean targets, and switchAction holds SwitchActionBean
 * entries. The int codes read 0 until set, and their meanings are not decoded here.
 * SwitchActionBean.getState joins a device serial number with the key_index and key_operate of its
 * nested DeviceState into one string.
 */
package com.veltaren.api.entity;

import java.util.List;

public class SwitchBindBean {
    private String id;
    private String switchBindSerialNo;
    private int bindType;//开关绑定类型,不同的类型需要处理
    private String coreId;
    private String bindSerialNo;
    /**
     * Primitive int, so a missing value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int actionType;
    private String houseSerialNo;
    private int bindActionType;
    /**
     * Null until set; no empty-list default is supplied, unlike SceneDetailBean.getSceneTasks.
     */
    private List<SwitchBindActionBean> bindAction;
    private String bindActionName;
    private String switchSerialNo;
    private List<SwitchActionBean> switchAction;
    private String switchName;
    private String switchActionName;
    private int bindSateType;//开关成员状态

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSwitchBindSerialNo() {
        return switchBindSerialNo;
    }

    public void setSwitchBindSerialNo(String switchBindSerialNo) {
        this.switchBindSerialNo = switchBindSerialNo;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public String getCoreId() {
        return coreId;
    }

    public void setCoreId(String coreId) {
        this.coreId = coreId;
    }

    public String getBindSerialNo() {
        return bindSerialNo;
    }

    public void setBindSerialNo(String bindSerialNo) {
        this.bindSerialNo = bindSerialNo;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getBindActionType() {
        return bindActionType;
    }

    public void setBindActionType(int bindActionType) {
        this.bindActionType = bindActionType;
    }

    public List<SwitchBindActionBean> getBindAction() {
        return bindAction;
    }

    public void setBindAction(List<SwitchBindActionBean> bindAction) {
        this.bindAction = bindAction;
    }

    public String getBindActionName() {
        return bindActionName;
    }

    public void setBindActionName(String bindActionName) {
        this.bindActionName = bindActionName;
    }

    public String getSwitchSerialNo() {
        return switchSerialNo;
    }

    public void setSwitchSerialNo(String switchSerialNo) {
        this.switchSerialNo = switchSerialNo;
    }

    public List<SwitchActionBean> getSwitchAction() {
        return switchAction;
    }

    public void setSwitchAction(List<SwitchActionBean> switchAction) {
        this.switchAction = switchAction;
    }

    public String getSwitchName() {
        return switchName;
    }

    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }

    public String getSwitchActionName() {
        return switchActionName;
    }

    public void setSwitchActionName(String switchActionName) {
        this.switchActionName = switchActionName;
    }

    public int getBindSateType() {
        return bindSateType;
    }

    public void setBindSateType(int bindSateType) {
        this.bindSateType = bindSateType;
    }

    public String getHouseSerialNo() {
        return houseSerialNo;
    }

    public void setHouseSerialNo(String houseSerialNo) {
        this.houseSerialNo = houseSerialNo;
    }


    /**
     * Public boxed fields with no accessors, read directly by getState; either one may be null.
     */
    public static class DeviceState {
        public Integer key_index;
        public Integer key_operate;
    }


    /**
     * Its fields are public, so deviceState can be replaced or left null directly without going
     * through any method.
     */
    public static class SwitchActionBean {
        public String deviceSerialNo;
        public DeviceState deviceState;

        public String getState() {
            // Uses plain string concatenation: deviceSerialNo D1 with key_index 2 and key_operate
            // 1 gives D1-2-1, and a null field prints as null, as in D1-null-1. A null deviceState
            // throws NullPointerException.
            return deviceSerialNo + "-" + deviceState.key_index + "-" + deviceState.key_operate;
        }
    }
}
