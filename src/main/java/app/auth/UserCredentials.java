package app.auth;

import com.allator.probuild.app.model.users.User;

/**
 * The credentials of a signed-in user's device: its device key and the device token kept in the
 * user's secure info (what DeviceCredentials sent before the user was signed in).
 */
public class UserCredentials implements Credentials {

    private final User user;

    public UserCredentials(User user) {
        this.user = user;
    }

    @Override
    public String getUsername() {
        return user.getDeviceKey();
    }

    @Override
    public String getPassword() {
        return user.getSecureInfo() != null ? user.getSecureInfo().getServerToken() : null;
    }
}
