/*
 * Carries the result of a login: new-user and house-ownership flags, a registration progress
 * number, the user info, a token, an expiry time string and a default house serial number.
 * newUser, token and expirTime have getters only, so code using this class can read them but
 * cannot change them through its methods. The other fields have full getter and setter pairs.
 */
package com.veltaren.api.entity;

public class LoginBean {

    private boolean newUser;//新用户
    private int registrationProgress;//注册进度
    /**
     * 是否拥有房子
     */
    private boolean ownHouse;

    private UserInfoBean userInfo;

    private String token;

    /**
     * 失效时间
     */
    private String expirTime;
    /**
     * 默认房屋流水号
     */
    private String defaulthouseSerialNo;
    public boolean isNewUser() {
        return newUser;
    }

    public String getToken() {
        return token;
    }

    public String getExpirTime() {
        return expirTime;
    }

    public int getRegistrationProgress() {
        return registrationProgress;
    }

    public void setRegistrationProgress(int registrationProgress) {
        this.registrationProgress = registrationProgress;
    }


    public boolean isOwnHouse() {
        return ownHouse;
    }

    public void setOwnHouse(boolean ownHouse) {
        this.ownHouse = ownHouse;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public String getDefaulthouseSerialNo() {
        return defaulthouseSerialNo;
    }

    public void setDefaulthouseSerialNo(String defaulthouseSerialNo) {
        this.defaulthouseSerialNo = defaulthouseSerialNo;
    }


}
