/*
 * Holds the user key and device token that DeviceAuthViewModel.onVerified stores after a
 * successful verification.
 */
package app.auth.device;

public class VerifyCodeResult {

    private String userKey;
    private String deviceToken;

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
