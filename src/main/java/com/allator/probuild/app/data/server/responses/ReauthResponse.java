/*
 * Adds three strings to Response: a device key, a device token and a user key. It combines the key
 * from DeviceRequestCodeResponse with the token and user key from DeviceVerifyCodeResponse, and
 * each stays null until set.
 */
package com.allator.probuild.app.data.server.responses;

public class ReauthResponse extends Response {
    private String deviceKey;
    
    private String deviceToken;

    private String userKey;

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }
}
