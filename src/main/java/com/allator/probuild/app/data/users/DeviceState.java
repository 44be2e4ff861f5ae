/*
 * Groups what identifies one device: its key and token, a SecretPair, the global user key it
 * belongs to and a phone number. Each field is null until its setter runs, and no method checks or
 * combines them. Unlike the @Keep classes around it, it carries no annotation.
 */
package com.allator.probuild.app.data.users;

import com.allator.probuild.app.data.SecretPair;

public class DeviceState {
    private String deviceKey;

    /**
     * Held by reference: the getter returns the same SecretPair instance that was set, so changes
     * made to it show here too.
     */
    private SecretPair deviceSecretPair;

    private String deviceToken;

    private String globalUserKey;

    private String phoneNumber;

    public String getDeviceKey() {
        return deviceKey;
    }

    public SecretPair getDeviceSecretPair() {
        return deviceSecretPair;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getGlobalUserKey() {
        return globalUserKey;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setDeviceSecretPair(SecretPair deviceSecretPair) {
        this.deviceSecretPair = deviceSecretPair;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setGlobalUserKey(String globalUserKey) {
        this.globalUserKey = globalUserKey;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
