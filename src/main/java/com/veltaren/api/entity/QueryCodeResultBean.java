/*
 * Describes one entry of a query queue: its code in Integer and String form, a processing state
 * and its display name, a queue type, creation and update times, remarks, and the request and
 * response payloads. The type parameters T and E fix the payload types, so one class serves any
 * pairing of request and response shapes. Every field is a reference type and starts null, the
 * numeric ones included. A missing state or type therefore reads as null rather than 0 and must be
 * checked before unboxing.
 */
package com.veltaren.api.entity;

public class QueryCodeResultBean<T,E> {
    private Integer queryCodeLong;//查询队列编号
    private String queryCode;//查询队列编号
    private Integer queryStateType;//查询队列处理状态
    private String queryStateTypeName;//查询队列处理状态名称
    private String createTime;//创建时间
    private String updateTime;//更新时间
    private Integer queryType;//查询队列类型
    /**
     * reqData and rspData are stored as given, and nothing here ties one to the other.
     */
    private T reqData;//请求参数
    private E rspData;//结果参数
    private String remarks;//备注信息

    public Integer getQueryCodeLong() {
        return queryCodeLong;
    }

    public void setQueryCodeLong(Integer queryCodeLong) {
        this.queryCodeLong = queryCodeLong;
    }

    public String getQueryCode() {
        return queryCode;
    }

    public void setQueryCode(String queryCode) {
        this.queryCode = queryCode;
    }

    public Integer getQueryStateType() {
        return queryStateType;
    }

    public void setQueryStateType(Integer queryStateType) {
        this.queryStateType = queryStateType;
    }

    public String getQueryStateTypeName() {
        return queryStateTypeName;
    }

    public void setQueryStateTypeName(String queryStateTypeName) {
        this.queryStateTypeName = queryStateTypeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getQueryType() {
        return queryType;
    }

    public void setQueryType(Integer queryType) {
        this.queryType = queryType;
    }

    public T getReqData() {
        return reqData;
    }

    public void setReqData(T reqData) {
        this.reqData = reqData;
    }

    public E getRspData() {
        return rspData;
    }

    public void setRspData(E rspData) {
        this.rspData = rspData;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
