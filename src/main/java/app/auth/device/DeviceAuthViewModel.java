/*
 * Drives phone-number sign-in for a device in two steps. requestCode runs a RequestCodeCallable
 * that yields a new secret pair and a device key, and verifyCode then sends the received code with
 * that key to get a device token. Each step runs as a CancellableTask whose success and failure
 * listeners copy results or the error into fields and call publishState, which builds a fresh
 * DeviceAuthState and sets it as this LiveData's value. Where a field is still null, the read
 * helpers fall back to the user held by UserSessionManager, so a stored session still reports as
 * signed in.
 */
package app.auth.device;

import tasks.CancellableTask;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.google.android.gms.tasks.OnSuccessListener;
import app.auth.Credentials;
import app.auth.DeviceCredentials;
import app.auth.UserCredentials;
import app.crypto2.CryptoException;
import com.allator.probuild.app.data.SecretPair;
import com.allator.probuild.app.data.users.DeviceState;
import app.database.UserSessionManager;
import app.injection.AppSettings;
import com.allator.probuild.app.model.users.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAuthViewModel extends LiveData<DeviceAuthState> {

    private static final Logger logger = LoggerFactory.getLogger(DeviceAuthViewModel.class);

    private final UserSessionManager userSource;

    /**
     * At most one task of each kind is tracked; a running one makes a second request or verify do
     * nothing until it completes or is canceled.
     */
    private CancellableTask codeTask;
    private CancellableTask verifyTask;

    /**
     * In-memory results of the current attempt; clearSecrets nulls all of them except
     * globalUserKey, which only the next successful verify replaces.
     */
    private String deviceToken;
    private String globalUserKey;
    private String deviceKey;
    private SecretPair secretPair;
    private String phoneNumber;

    private Exception error;

    /**
     * Construct a new instance and publish its initial state.
     */
    public DeviceAuthViewModel(UserSessionManager userSource) {
        this.userSource = userSource;
        publishState();
    }

    /**
     * Returns the in-memory pair if set, otherwise builds one from the stored user's secure info;
     * null comes back when there is no stored user or when reading those secrets throws, and the
     * exception is logged.
     */
    private SecretPair readSecretPair() {
        if (secretPair != null) {
            return secretPair;
        } else {
            User currentUser = userSource.getCurrentUser();
            if (currentUser != null) {
                try {
                    SecretPair result = new SecretPair();
                    result.setPublicSecret(currentUser.getSecureInfo().getDevicePublicSecret());
                    result.setPrivateSecret(currentUser.getSecureInfo().getDevicePrivateSecret());
                    return result;
                } catch (Exception e) {
                    logger.error("Something went wrong getting signed in users secrets.", e);
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    private String readDeviceToken() {
        if (deviceToken != null) {
            return deviceToken;
        } else {
            try {
                User currentUser = userSource.getCurrentUser();
                if (currentUser != null) {
                    return currentUser.getSecureInfo().getServerToken();
                } else {
                    return null;
                }

            } catch (Exception e) {
                logger.error("Failed to read in server token from secure info.", e);
                return null;
            }
        }
    }

    private String readGlobalUserKey() {
        if (globalUserKey != null) {
            return globalUserKey;
        } else {
            User currentUser = userSource.getCurrentUser();
            if (currentUser != null) {
                return currentUser.getGlobalUserKey();
            } else {
                return null;
            }
        }
    }

    private String readPhoneNumber() {
        if (phoneNumber != null) {
            return phoneNumber;
        } else {
            User currentUser = userSource.getCurrentUser();
            if (currentUser != null) {
                return currentUser.getPhoneNumber();
            } else {
                return null;
            }
        }
    }

    /**
     * Example: right after a code request succeeds, deviceKey and secretPair are set but
     * deviceToken is still null, so with no stored user this stays false until verification
     * succeeds.
     */
    private boolean isSignedIn() {
        return userSource.getCurrentUser() != null
                || (deviceKey != null && secretPair != null && deviceToken != null);
    }

    private void onCodeRequested(RequestCodeResult result) {
        this.secretPair = result.getSecretPair();
        this.phoneNumber = result.getPhoneNumber();
        this.deviceKey = result.getDeviceKey();
        publishState();
    }

    private void onCodeRequestFailed(Exception e) {
        this.error = e;
        publishState();

    }

    private void onVerified(VerifyCodeResult result) {
        this.deviceToken = result.getDeviceToken();
        this.globalUserKey = result.getUserKey();
        publishState();
    }

    /**
     * Dropping the token also stops isSignedIn and createAuthorization from using device
     * credentials after a failed verify.
     */
    private void onVerifyFailed(Exception e) {
        this.error = e;
        this.deviceToken = null;
        publishState();
    }

    /**
     * Each call reflects the current fields and task states; setValue is LiveData's main-thread
     * setter, so this method and every public method that calls it must run on the main thread.
     */
    private void publishState() {
        DeviceAuthState deviceAuthState = new DeviceAuthState();
        deviceAuthState.setSecretPair(readSecretPair());
        deviceAuthState.setPhoneNumber(readPhoneNumber());
        deviceAuthState.setDeviceKey(readDeviceKey());
        deviceAuthState.setDeviceToken(deviceToken);
        deviceAuthState.setError(error);
        deviceAuthState.setAuthenticated(isSignedIn());
        deviceAuthState.setRequestingCode(this.codeTask != null && !this.codeTask.isComplete() && !this.codeTask.isCanceled());
        deviceAuthState.setVerifying(this.verifyTask != null && !this.verifyTask.isComplete() && !this.verifyTask.isCanceled());
        setValue(deviceAuthState);
    }

    /**
     * Clear any secrets stored in local memory.
     */
    private void clearSecrets() {
        this.secretPair = null;
        this.phoneNumber = null;
        this.deviceKey = null;
        this.deviceToken = null;
    }

    private String readDeviceKey() {
        if (deviceKey != null) {
            return deviceKey;
        } else {
            User currentUser = userSource.getCurrentUser();
            if (currentUser != null) {
                return currentUser.getDeviceKey();
            } else {
                return null;
            }
        }
    }

    public void requestCode(Context ctx, AppSettings appSettings, String selectedCountryCode, String phoneNumber) {
        // A request already in flight makes this call do nothing; cancelCodeRequest nulls the task
        // so that a new one can start.
        if (this.codeTask == null || this.codeTask.isComplete()) {
            this.codeTask = CancellableTask.wrap(new RequestCodeCallable(
                    ctx,
                    appSettings,
                    selectedCountryCode,
                    phoneNumber
            ));
            this.codeTask
                    .addOnSuccessListener((OnSuccessListener<RequestCodeResult>) this::onCodeRequested)
                    .addOnFailureListener(this::onCodeRequestFailed);
            // Drops the pair, number, key and token from any earlier attempt, so the published
            // state shows only the new request.
            clearSecrets();
            publishState();
        }
    }

    public void clearError() {
        this.error = null;
        publishState();
    }

    public void reset() {
        clearSecrets();
        cancelCodeRequest();
        cancelVerify();
        publishState();
    }

    public void verifyCode(Context ctx, AppSettings appSettings, String code) {
        if (this.verifyTask == null || this.verifyTask.isComplete()) {
            // Uses the deviceKey field directly rather than readDeviceKey, so unless a code
            // request has succeeded since the last clear, the callable receives null and throws
            // ValidationException.
            this.verifyTask = CancellableTask.wrap(new VerifyCodeCallable(
                    ctx,
                    appSettings,
                    this.deviceKey,
                    code
            ));

            this.verifyTask
                    .addOnSuccessListener((OnSuccessListener<VerifyCodeResult>) this::onVerified)
                    .addOnFailureListener(this::onVerifyFailed);

            publishState();
        }
    }

    /**
     * Clears secrets even when no task exists, so it also discards the results of a finished
     * request.
     */
    public void cancelCodeRequest() {
        clearSecrets();
        if (this.codeTask != null) {
            this.codeTask.cancel();
            this.codeTask = null;
        }
        publishState();
    }

    public void cancelVerify() {
        if (this.verifyTask != null) {
            this.verifyTask.cancel();
            this.verifyTask = null;
        }
        deviceToken = null;
        publishState();
    }

    /**
     * Device credentials are chosen only when key, pair and token are all held in memory;
     * otherwise the stored user is used, and null means neither is available.
     */
    public Credentials createAuthorization() {
        if (this.deviceKey != null && this.secretPair != null && this.deviceToken != null) {
            return new DeviceCredentials(this.deviceKey, this.secretPair.getPrivateSecret(), this.deviceToken);
        } else if (userSource.getCurrentUser() != null) {
            return new UserCredentials(userSource.getCurrentUser());
        } else {
            return null;
        }
    }

    /**
     * Unlike createAuthorization, each value here goes through its read helper, so any field
     * missing in memory comes from the stored user and the result can mix both sources.
     */
    public DeviceState buildDeviceState() {
        DeviceState deviceState = new DeviceState();
        deviceState.setPhoneNumber(readPhoneNumber());
        deviceState.setGlobalUserKey(readGlobalUserKey());
        deviceState.setDeviceKey(readDeviceKey());
        deviceState.setDeviceToken(readDeviceToken());
        deviceState.setDeviceSecretPair(readSecretPair());
        return deviceState;
    }
}
