/*
 * Holds one switch binding for display: a note name, what the binding targets, its direction and
 * the list of bound devices. Every value is a plain field with a getter and setter and no checks,
 * so any int is accepted for the two type codes.
 */
package com.veltaren.phone.bean;

import com.veltaren.api.entity.SwitchBindBean;

import java.util.List;

public class UISwitchBindBean {
    private String bindActionName;//绑定备注名称
    private int actionType;//0，绑定家庭 1绑定房间 2，绑定区间
    private int bindActionType;//绑定动作类型 0，正向 1反向
    private List<SwitchBindBean> switchBindBeans;//绑定设备列表

    public String getBindActionName() {
        return bindActionName;
    }

    public void setBindActionName(String bindActionName) {
        this.bindActionName = bindActionName;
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

    public List<SwitchBindBean> getSwitchBindBeans() {
        return switchBindBeans;
    }

    public void setSwitchBindBeans(List<SwitchBindBean> switchBindBeans) {
        this.switchBindBeans = switchBindBeans;
    }


}
