/*
 * Holds the connection details a phone sends with the "link" hub call: login and device
 * identifiers, the selected home, a per-connection client id, a phone description, a push token
 * and an optional position. SignalRManager fills one instance for each successful connection and
 * passes it whole to send(). toString gives a log form with two of the tokens masked.
 */
package com.veltaren.phone.signalr;

public class LinkData {
    private String AccessToken;
    private String DeviceToken;
    private String HomeId;
    private String ClientId;
    /**
     * SignalRManager sets this to an empty string rather than leaving it null when it builds the
     * link data.
     */
    private String ClientValue;

    /**
     * Numeric platform code. SignalRManager sends 2, and an instance where it is never set holds
     * 0.
     */
    private int Platform;
    private String PhoneName;
    private String PhoneSerialNo;
    /**
     * Filled from the application's push device id, not from the login token held in AccessToken.
     */
    private String Token;
    private String Version;

    /**
     * startConnect sets neither coordinate, so both stay at the primitive default 0.0 unless a
     * caller sets them.
     */
    private double Longitude;
    private double Latitude;


    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public String getDeviceToken() {
        return DeviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }

    public String getHomeId() {
        return HomeId;
    }

    public void setHomeId(String homeId) {
        HomeId = homeId;
    }

    public String getClientId() {
        return ClientId;
    }

    public void setClientId(String clientId) {
        ClientId = clientId;
    }

    public String getClientValue() {
        return ClientValue;
    }

    public void setClientValue(String clientValue) {
        ClientValue = clientValue;
    }

    public int getPlatform() {
        return Platform;
    }

    public void setPlatform(int platform) {
        Platform = platform;
    }

    public String getPhoneName() {
        return PhoneName;
    }

    public void setPhoneName(String phoneName) {
        PhoneName = phoneName;
    }

    public String getPhoneSerialNo() {
        return PhoneSerialNo;
    }

    public void setPhoneSerialNo(String phoneSerialNo) {
        PhoneSerialNo = phoneSerialNo;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    /**
     * Only AccessToken and Token are masked, and only when they are non-null. A set token prints
     * as '***', while a null one prints the text null inside the quotes, e.g. Token='null'. Every
     * other field, including the device identifiers, appears as stored.
     */
    @Override
    public String toString() {
        // Tokens are masked because this text ends up in the log
        return "LinkData{" +
                "AccessToken='" + (AccessToken == null ? null : "***") + '\'' +
                ", DeviceToken='" + DeviceToken + '\'' +
                ", HomeId='" + HomeId + '\'' +
                ", ClientId='" + ClientId + '\'' +
                ", ClientValue='" + ClientValue + '\'' +
                ", Platform=" + Platform +
                ", PhoneName='" + PhoneName + '\'' +
                ", PhoneSerialNo='" + PhoneSerialNo + '\'' +
                ", Token='" + (Token == null ? null : "***") + '\'' +
                ", Version='" + Version + '\'' +
                ", Longitude=" + Longitude +
                ", Latitude=" + Latitude +
                '}';
    }
}
