/*
 * Value snapshot of the device sign-in flow. DeviceAuthViewModel builds a new one on every change
 * and publishes it, so observers read all flags and values from one object instead of from the
 * view model.
 */
package app.auth.device;

import com.allator.probuild.app.data.SecretPair;

public class DeviceAuthState {

    private boolean authenticated;
    /**
     * True only while the view model's code task exists and is neither complete nor canceled;
     * verifying follows the same rule for the verify task.
     */
    private boolean requestingCode;
    private boolean verifying;

    private String phoneNumber;
    private String deviceKey;
    private String deviceToken;
    private SecretPair secretPair;

    /**
     * Last failure from either request; the view model leaves it set until clearError runs.
     */
    private Exception error;

    public String getDeviceKey() {
        return deviceKey;
    }

    public Exception getError() {
        return error;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }


    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean isRequestingCode() {
        return requestingCode;
    }

    public boolean hasPhoneNumber() {
        return phoneNumber != null;
    }

    public boolean isVerifying() {
        return verifying;
    }


    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setSecretPair(SecretPair secretPair) {
        this.secretPair = secretPair;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }


    public void setError(Exception error) {
        this.error = error;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRequestingCode(boolean requestingCode) {
        this.requestingCode = requestingCode;
    }

    public void setVerifying(boolean verifying) {
        this.verifying = verifying;
    }
}
