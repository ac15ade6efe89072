/*
 * Pairs a scene serial number with a disable flag and the user it belongs to. The user is held as
 * a nested UserDataDTO of serial number, name and nickname, and all values pass through the
 * accessors unchanged.
 */
package com.veltaren.api.entity;

public class SceneManagerBean {


    /**
     * sceneSerialNo : 成员场景序列号
     * isDisable : false
     * userData : {"userSerialNo":"成员序列号","name":"成员名称","nickName":"成员昵称"}
     */

    private String sceneSerialNo;
    /**
     * Primitive, so it reads false until set; the accessors isIsDisable and setIsDisable give the
     * accessor-derived property name isDisable, matching the field.
     */
    private boolean isDisable;
    /**
     * Null until set, so callers that read fields such as getUserData().getName() must check it
     * first.
     */
    private UserDataDTO userData;

    public String getSceneSerialNo() {
        return sceneSerialNo;
    }

    public void setSceneSerialNo(String sceneSerialNo) {
        this.sceneSerialNo = sceneSerialNo;
    }

    public boolean isIsDisable() {
        return isDisable;
    }

    public void setIsDisable(boolean isDisable) {
        this.isDisable = isDisable;
    }

    public UserDataDTO getUserData() {
        return userData;
    }

    public void setUserData(UserDataDTO userData) {
        this.userData = userData;
    }

    public static class UserDataDTO {
        /**
         * userSerialNo : 成员序列号
         * name : 成员名称
         * nickName : 成员昵称
         */

        private String userSerialNo;
        private String name;
        private String nickName;

        public String getUserSerialNo() {
            return userSerialNo;
        }

        public void setUserSerialNo(String userSerialNo) {
            this.userSerialNo = userSerialNo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
}
