package app.auth;

/**
 * The credentials of a device that has verified its sign-in code but has no signed-in user yet:
 * the backend's "Token" scheme sends the device key as the user name and the device token the
 * backend issued at verification as the password. The device's private secret is kept with them.
 */
public class DeviceCredentials implements Credentials {

    private final String deviceKey;
    private final String privateSecret;
    private final String deviceToken;

    public DeviceCredentials(String deviceKey, String privateSecret, String deviceToken) {
        this.deviceKey = deviceKey;
        this.privateSecret = privateSecret;
        this.deviceToken = deviceToken;
    }

    @Override
    public String getUsername() {
        return deviceKey;
    }

    @Override
    public String getPassword() {
        return deviceToken;
    }
}
