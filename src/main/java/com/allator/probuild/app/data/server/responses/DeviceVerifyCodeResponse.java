/*
 * Adds a device token and a user key to Response; ReauthResponse returns these two plus a device
 * key.
 */
package com.allator.probuild.app.data.server.responses;

public class DeviceVerifyCodeResponse extends Response {
    private String deviceToken;
    private String userKey;

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }
}
