/*
 * Carries one user's identity fields and a tree of app settings. SettingDTO groups two top-level
 * Boolean switches with four nested objects for control mode, interface layout, message options
 * and touch feedback. Values are stored as given. Only MessageDTO's four flag getters turn a null
 * into false; every other Boolean or Integer getter can return null, and so can each nested-object
 * getter when that branch is absent.
 */
package com.veltaren.api.entity;

public class SettingBean {

    /**
     * userId : 用户序列号
     * userSerialNo : 用户编号
     * phone : 手机号码
     * setting : {"agingAdaptation":false,"downloadInWifi":true,"intelligentControlMode":{"controlMode":0},"interfaceCustomization":{"environmentalData":true,"typesetting":0,"pushBanner":true},"message":{"receiveIntelligent":false,"openMute":false,"endTime":"","startTime":"","receiveWarning":false,"receiveNotice":false},"touchFeedback":{"shock":false,"followSystem":false,"voice":true}}
     */

    private String userId;
    /**
     * Stored next to userId as a separate string; nothing here checks that the two refer to the
     * same user.
     */
    private String userSerialNo;
    private String phone;
    /**
     * May be null, so the whole settings tree needs a null check before any nested getter is
     * reached.
     */
    private SettingDTO setting;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserSerialNo() {
        return userSerialNo;
    }

    public void setUserSerialNo(String userSerialNo) {
        this.userSerialNo = userSerialNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public SettingDTO getSetting() {
        return setting;
    }

    public void setSetting(SettingDTO setting) {
        this.setting = setting;
    }

    /**
     * Each of the four nested objects is a separate reference that stays null until set. A path
     * such as getMessage().isOpenMute() therefore throws NullPointerException when message is
     * absent, even though isOpenMute itself is null-safe.
     */
    public static class SettingDTO {
        /**
         * agingAdaptation : false
         * downloadInWifi : true
         * intelligentControlMode : {"controlMode":0}
         * interfaceCustomization : {"environmentalData":true,"typesetting":0,"pushBanner":true}
         * message : {"receiveIntelligent":false,"openMute":false,"endTime":"","startTime":"","receiveWarning":false,"receiveNotice":false}
         * touchFeedback : {"shock":false,"followSystem":false,"voice":true}
         */

        private Boolean agingAdaptation;
        /**
         * Boxed, so three states are possible: true, false, and null when the value was never set.
         */
        private Boolean downloadInWifi;
        private IntelligentControlModeDTO intelligentControlMode;
        private InterfaceCustomizationDTO interfaceCustomization;
        private MessageDTO message;
        private TouchFeedbackDTO touchFeedback;

        public InterfaceCustomizationDTO getInterfaceCustomization() {
            return interfaceCustomization;
        }

        public void setInterfaceCustomization(InterfaceCustomizationDTO interfaceCustomization) {
            this.interfaceCustomization = interfaceCustomization;
        }

        /**
         * Returns the stored Boolean directly, so null comes back when the setting was never set,
         * and unboxing it into a boolean throws.
         */
        public Boolean isAgingAdaptation() {
            return agingAdaptation;
        }

        public void setAgingAdaptation(Boolean agingAdaptation) {
            this.agingAdaptation = agingAdaptation;
        }

        public TouchFeedbackDTO getTouchFeedback() {
            return touchFeedback;
        }

        public void setTouchFeedback(TouchFeedbackDTO touchFeedback) {
            this.touchFeedback = touchFeedback;
        }

        public MessageDTO getMessage() {
            return message;
        }

        public void setMessage(MessageDTO message) {
            this.message = message;
        }

        public IntelligentControlModeDTO getIntelligentControlMode() {
            return intelligentControlMode;
        }

        public void setIntelligentControlMode(IntelligentControlModeDTO intelligentControlMode) {
            this.intelligentControlMode = intelligentControlMode;
        }

        /**
         * Same raw return as isAgingAdaptation, so a caller that wants a default must supply it.
         */
        public Boolean isDownloadInWifi() {
            return downloadInWifi;
        }

        public void setDownloadInWifi(Boolean downloadInWifi) {
            this.downloadInWifi = downloadInWifi;
        }




        public static class IntelligentControlModeDTO {
            /**
             * controlMode : 0
             */

            private Integer controlMode;

            /**
             * Returns any integer or null that was set, with no range check.
             */
            public Integer getControlMode() {
                return controlMode;
            }

            public void setControlMode(Integer controlMode) {
                this.controlMode = controlMode;
            }
        }

        /**
         * Holds four Boolean options plus a startTime/endTime pair kept as strings; only the four
         * flags get a false default.
         */
        public static class MessageDTO {
            /**
             * receiveIntelligent : false
             * openMute : false
             * endTime :
             * startTime :
             * receiveWarning : false
             * receiveNotice : false
             */

            private Boolean receiveIntelligent;
            private Boolean openMute;
            private String endTime;
            private String startTime;
            private Boolean receiveWarning;
            private Boolean receiveNotice;

            public Boolean  isReceiveIntelligent() {
                // A null field reads as false here while the field itself stays null; the other
                // three flag getters in this class follow the same rule.
                return receiveIntelligent == null ? false :receiveIntelligent;
            }

            public void setReceiveIntelligent(Boolean receiveIntelligent) {
                this.receiveIntelligent = receiveIntelligent;
            }

            public Boolean isReceiveWarning() {
                return receiveWarning == null ? false :receiveWarning;
            }

            public void setReceiveWarning(Boolean receiveWarning) {
                this.receiveWarning = receiveWarning;
            }

            public Boolean isReceiveNotice() {
                return receiveNotice == null ? false :receiveNotice;
            }

            public void setReceiveNotice(Boolean receiveNotice) {
                this.receiveNotice = receiveNotice;
            }

            public Boolean isOpenMute() {
                return openMute == null ? false: openMute;
            }

            public void setOpenMute(Boolean openMute) {
                this.openMute = openMute;
            }

            /**
             * Kept as text with no parsing and no order check against endTime, so any pair,
             * including one where the start falls after the end, passes through unchanged.
             */
            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

        }

        /**
         * Three boxed flags with no defaults; unlike in MessageDTO, each getter returns null when
         * its flag was never set.
         */
        public static class TouchFeedbackDTO {

            private Boolean followSystem;
            private Boolean shock;
            private Boolean voice;

            public Boolean isFollowSystem() {
                return followSystem;
            }

            public void setFollowSystem(Boolean followSystem) {
                this.followSystem = followSystem;
            }

            public Boolean isShock() {
                return shock;
            }

            public void setShock(Boolean shock) {
                this.shock = shock;
            }

            public Boolean  isVoice() {
                return voice;
            }

            public void setVoice(Boolean voice) {
                this.voice = voice;
            }
        }

        /**
         * Two Boolean flags and an Integer typesetting value, all returned raw, so each may be
         * null and typesetting accepts any integer.
         */
        public static class InterfaceCustomizationDTO {
            /**
             * environmentalData : true
             * typesetting : 0
             * pushBanner : true
             */

            private Boolean environmentalData;
            private Integer typesetting;
            private Boolean pushBanner;

            public Boolean isEnvironmentalData() {
                return environmentalData;
            }

            public void setEnvironmentalData(Boolean environmentalData) {
                this.environmentalData = environmentalData;
            }

            public Boolean isPushBanner() {
                return pushBanner;
            }

            public void setPushBanner(Boolean pushBanner) {
                this.pushBanner = pushBanner;
            }

            public Integer getTypesetting() {
                return typesetting;
            }

            public void setTypesetting(Integer typesetting) {
                this.typesetting = typesetting;
            }
        }
    }
}
