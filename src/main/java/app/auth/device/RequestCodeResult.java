/*
 * Carries the outcome of RequestCodeCallable back to DeviceAuthViewModel.onCodeRequested: the
 * server's device key and phone number, plus the locally generated secret pair, whose private half
 * is not placed in the request.
 */
package app.auth.device;

import com.allator.probuild.app.data.SecretPair;

public class RequestCodeResult {
    private String deviceKey;
    private SecretPair secretPair;
    private String phoneNumber;

    public String getDeviceKey() {
        return deviceKey;
    }

    public SecretPair getSecretPair() {
        return secretPair;
    }

    public String getPhoneNumber() { return this.phoneNumber; }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setSecretPair(SecretPair secretPair) {
        this.secretPair = secretPair;
    }

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; };
}
