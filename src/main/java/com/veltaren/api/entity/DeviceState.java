/*
 * Holds one device's reported state as a plain data object: an identifier string, two Integer
 * slots named pos and grp, a timestamp string, and three nested holders for status, settings and
 * attr values. StatusDTO carries the live readings and offers two field-by-field comparisons, one
 * over a subset of readings and one over every status field; both treat two nulls as equal. Which
 * StatusDTO constructor a caller picks decides between sentinel defaults and an all-null object,
 * and that choice changes the outcome of the comparisons.
 */
package com.veltaren.api.entity;

import java.util.Objects;

/**
 * The three nested parts stay null until their setters run, so readers must check status, settings
 * and attr before use. equals and hashCode are not overridden here, so two instances compare by
 * identity.
 */
public class DeviceState {

    private String devid;
    private Integer pos;
    private Integer grp;
    private StatusDTO status;
    private SettingDTO settings;
    private AttrDTO attr;

    /**
     * Stored as the string it was given; nothing here parses or checks its format.
     */
    private String upDateTime;
    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public Integer getPos() {
        return pos;
    }

    public void setPos(Integer pos) {
        this.pos = pos;
    }

    public Integer getGrp() {
        return grp;
    }

    public void setGrp(Integer grp) {
        this.grp = grp;
    }

    public StatusDTO getStatus() {
        return status;
    }

    public void setStatus(StatusDTO status) {
        this.status = status;
    }

    public SettingDTO getSettings() {
        return settings;
    }

    public void setSettings(SettingDTO settings) {
        this.settings = settings;
    }

    public AttrDTO getAttr() {
        return attr;
    }

    public void setAttr(AttrDTO attr) {
        this.attr = attr;
    }

    public String getUpDateTime() {
        return upDateTime;
    }

    public void setUpDateTime(String upDateTime) {
        this.upDateTime = upDateTime;
    }

    /**
     * Every reading is a boxed Integer, so null can mean absent, and the comparison methods rely
     * on that.
     */
    public static class StatusDTO {

        /**
         * With the no-argument constructor, online starts at -1 and the thirteen readings from
         * power to ambienttemperature start at 0, while wirelessctrl_315, wirelessctrl_433 and
         * irctrl start null.
         */
        private Integer online = -1;
        /**
         * These three fields have no getters or setters in this class and are read only by
         * deviceEquals.
         */
        private Integer wirelessctrl_315;
        private Integer wirelessctrl_433;
        private Integer irctrl;

        private Integer power = 0;
        private Integer trigger = 0;
        private Integer light = 0;
        private Integer strokestate = 0;
        private Integer strokepercentage = 0;
        private Integer kelvin = 0;
        private Integer mode = 0;
        private Integer windspeed = 0;
        private Integer winddirection = 0;
        private Integer exhaustspeed = 0;
        private Integer temperature = 0;
        private Integer lock = 0;
        private Integer ambienttemperature = 0;

        public StatusDTO() {
        }

        /**
         * The type argument is never read, so every value gives the same object. That object never
         * deviceEquals a default-constructed one, because null differs from -1 and 0 under
         * Objects.equals.
         */
        public StatusDTO(int type) {

            // Leaves every status field unset (null)
            online = null;
            power = null;
            trigger = null;
            light = null;
            strokestate = null;
            strokepercentage = null;
            kelvin = null;
            mode = null;
            windspeed = null;
            winddirection = null;
            exhaustspeed = null;
            temperature = null;
            lock = null;
            ambienttemperature = null;
        }

        public Integer getOnline() {
            return online;
        }

        public void setOnline(Integer online) {
            this.online = online;
        }

        public Integer getPower() {
            return power;
        }

        public void setPower(Integer power) {
            this.power = power;
        }

        public Integer getLight() {
            return light;
        }

        public void setLight(Integer light) {
            this.light = light;
        }

        public Integer getStrokestate() {
            return strokestate;
        }

        public void setStrokestate(Integer strokestate) {
            this.strokestate = strokestate;
        }

        public Integer getStrokepercentage() {
            return strokepercentage;
        }

        public void setStrokepercentage(Integer strokepercentage) {
            this.strokepercentage = strokepercentage;
        }

        public Integer getKelvin() {
            return kelvin;
        }

        public void setKelvin(Integer kelvin) {
            this.kelvin = kelvin;
        }

        public Integer getMode() {
            return mode;
        }

        public void setMode(Integer mode) {
            this.mode = mode;
        }

        public Integer getWindspeed() {
            return windspeed;
        }

        public void setWindspeed(Integer windspeed) {
            this.windspeed = windspeed;
        }

        public Integer getWinddirection() {
            return winddirection;
        }

        public void setWinddirection(Integer winddirection) {
            this.winddirection = winddirection;
        }

        public Integer getExhaustspeed() {
            return exhaustspeed;
        }

        public void setExhaustspeed(Integer exhaustspeed) {
            this.exhaustspeed = exhaustspeed;
        }

        public Integer getTemperature() {
            return temperature;
        }

        public void setTemperature(Integer temperature) {
            this.temperature = temperature;
        }

        public Integer getTrigger() {
            return trigger;
        }

        public void setTrigger(Integer trigger) {
            this.trigger = trigger;
        }

        public Integer getLock() {
            return lock;
        }

        public void setLock(Integer lock) {
            this.lock = lock;
        }

        public Integer getAmbienttemperature() {
            return ambienttemperature;
        }

        public void setAmbienttemperature(Integer ambienttemperature) {
            this.ambienttemperature = ambienttemperature;
        }


        /**
         * Compares only seven fields: online, power, light, strokepercentage, mode, windspeed and
         * temperature; every other reading is ignored. Example: two objects that differ only in
         * kelvin, 2700 against 4000, give true here but false from deviceEquals. A null argument
         * returns false, and null against 0 in any field does not match.
         */
        public boolean homeDeviceEquals(StatusDTO o) {
            if (o == null) return false;
            return Objects.equals(online, o.online) &&
                    Objects.equals(power, o.power) &&
                    Objects.equals(light, o.light) &&
                    Objects.equals(strokepercentage, o.strokepercentage) &&
                    Objects.equals(mode, o.mode) &&
                    Objects.equals(windspeed, o.windspeed) &&
                    Objects.equals(temperature, o.temperature);
        }


        /**
         * Compares all seventeen status fields, including the three without accessors, and stops
         * at the first difference. A null argument returns false. Objects.equals compares Integer
         * values rather than references, so two separately boxed 500s still match.
         */
        public boolean deviceEquals(StatusDTO o) {
            if (o == null) return false;
            return   Objects.equals(online, o.online) &&
                    Objects.equals(power, o.power) &&
                    Objects.equals(trigger, o.trigger) &&
                    Objects.equals(light, o.light) &&
                    Objects.equals(strokestate,o. strokestate) &&
                    Objects.equals(strokepercentage, o.strokepercentage) &&
                    Objects.equals(kelvin, o.kelvin) &&
                    Objects.equals(mode, o.mode) &&
                    Objects.equals(windspeed, o.windspeed) &&
                    Objects.equals(winddirection, o.winddirection) &&
                    Objects.equals(exhaustspeed, o.exhaustspeed) &&
                    Objects.equals(temperature, o.temperature) &&
                    Objects.equals(lock, o.lock) &&
                    Objects.equals(ambienttemperature, o.ambienttemperature) &&
                    Objects.equals(irctrl, o.irctrl) &&
                    Objects.equals(wirelessctrl_433, o.wirelessctrl_433) &&
                    Objects.equals(wirelessctrl_315, o.wirelessctrl_315);
        }
    }

    /**
     * Every field except cm_result starts null. cm_result starts at -1, so a fresh instance can be
     * told apart from one whose cm_result was set to 0.
     */
    public static class SettingDTO {

        private Integer cm_result = -1;
        private Float period;
        private Integer sensitivity;
        private Integer triggertype;
        private Integer sensortriggtype;
        private Integer instructsetting;
        private Integer upperbound;
        private Integer lowerbound;

        public Integer getCm_result() {
            return cm_result;
        }

        public void setCm_result(Integer cm_result) {
            this.cm_result = cm_result;
        }

        public Float getPeriod() {
            return period;
        }

        public void setPeriod(Float period) {
            this.period = period;
        }

        public Integer getSensitivity() {
            return sensitivity;
        }

        public void setSensitivity(Integer sensitivity) {
            this.sensitivity = sensitivity;
        }

        public Integer getTriggertype() {
            return triggertype;
        }

        public void setTriggertype(Integer triggertype) {
            this.triggertype = triggertype;
        }

        public Integer getSensortriggtype() {
            return sensortriggtype;
        }

        public void setSensortriggtype(Integer sensortriggtype) {
            this.sensortriggtype = sensortriggtype;
        }

        public Integer getInstructsetting() {
            return instructsetting;
        }

        public void setInstructsetting(Integer instructsetting) {
            this.instructsetting = instructsetting;
        }

        public Integer getUpperbound() {
            return upperbound;
        }

        public void setUpperbound(Integer upperbound) {
            this.upperbound = upperbound;
        }

        public Integer getLowerbound() {
            return lowerbound;
        }

        public void setLowerbound(Integer lowerbound) {
            this.lowerbound = lowerbound;
        }
    }

    /**
     * period is a primitive int that defaults to 0 and can never be null, unlike the Float period
     * in SettingDTO, so an unset value looks the same as a real 0.
     */
    public static class AttrDTO {

        private int period;

        public int getPeriod() {
            return period;
        }

        public void setPeriod(int period) {
            this.period = period;
        }
    }
}
