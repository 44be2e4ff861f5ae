/*
 * Adds a device key and a phone number to what Response provides; both strings stay null unless
 * set.
 */
package com.allator.probuild.app.data.server.responses;

public class DeviceRequestCodeResponse extends Response {
    private String deviceKey;
    
    private String phoneNumber;

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
