package com.allator.probuild.app.model.users;

import app.auth.Credentials;
import app.crypto2.CryptoException;
import app.injection.AppSettings;
import app.network.UserLoginCall;

import app.network.http.HttpException;
import exceptions.ProtocolException;

import tasks.CancelToken;

import android.content.Context;

import com.allator.probuild.app.data.SecretInfo;
import com.allator.probuild.app.data.SecretPair;
import com.allator.probuild.app.data.server.ServerSecret;
import com.allator.probuild.app.data.server.requests.UserLogin;
import com.allator.probuild.app.data.server.requests.UserLoginRequest;
import com.allator.probuild.app.data.server.requests.UserSecretInfo;
import com.allator.probuild.app.data.server.responses.TeamUser;
import com.allator.probuild.app.data.server.responses.UserLoginResponse;
import com.allator.probuild.app.data.users.DeviceState;
import com.allator.probuild.app.data.users.ServerLoginState;
import com.allator.probuild.app.data.users.UserSecret;
import com.allator.probuild.app.util.SecretCrypto;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one server login for a team user. It decrypts the team secret, resolves or creates the user
 * key pair, optionally sends updated key info, and returns the secrets with the Firebase token.
 */
public final class UserLoginCallable extends CancelToken {

    private final static Logger log = LoggerFactory.getLogger(UserLoginCallable.class);

    private final TeamUser teamUser;
    private final String password;
    private final AppSettings secretStore;
    private final Credentials deviceKeys;
    private final DeviceState deviceState;
    private final List extraUsers;
    private final Context context;

    public UserLoginCallable(
            Context context, AppSettings secretStore, Credentials deviceKeys, DeviceState deviceState, TeamUser teamUser, String password, List extraUsers) {
        this.context = context;
        this.secretStore = secretStore;
        this.deviceKeys = deviceKeys;
        this.deviceState = deviceState;
        this.teamUser = teamUser;
        this.password = password;
        this.extraUsers = extraUsers;
    }

    /**
     * Returns null when the server copy is current: a secret is stored and isPasswordRequired
     * equals isPasswordSetup. For example, required=true and setup=false sends the
     * password-protected private secret, encrypted for the server.
     */
    private UserSecretInfo buildUserSecretInfo(TeamUser user, UserSecret userSecret) throws CryptoException {
        // Check if there is an update to user secret required.
        if (user.isPasswordRequired() != user.isPasswordSetup() || user.getSecret() == null) {
            ServerSecret secret = this.secretStore.getServerSecret();
            // Encrypt the user private secret with the server's public secret.
            SecretInfo encryptedSecretInfo = new SecretInfo();
            encryptedSecretInfo.setVersion(secret.getVersion());
            // Use the password-protected private secret if a password is required.
            if (user.isPasswordRequired()) {
                encryptedSecretInfo.setPasswordProtected(true);
                encryptedSecretInfo.setSecret(SecretCrypto.encryptWithPublicSecret(secret.getPublicSecret(), userSecret.getUserPrivateWithPasswordSecret()));
            } else {
                encryptedSecretInfo.setSecret(SecretCrypto.encryptWithPublicSecret(secret.getPublicSecret(), userSecret.getUserPrivateSecret()));
            }
            // Pass back the info to update it at remote server.
            UserSecretInfo updatedSecretInfo = new UserSecretInfo();
            updatedSecretInfo.setUserPublicSecret(userSecret.getUserPublicSecret());
            updatedSecretInfo.setUserPrivateSecretEncryptedWithServerSecret(encryptedSecretInfo);
            return updatedSecretInfo;
        } else {
            return null;
        }
    }

    /**
     * The third UserSecret value is the private secret encrypted with a key derived from the
     * password and salt. It is null when no password is required.
     */
    private UserSecret createUserSecret(boolean passwordRequired, String userSalt, String userPublicSecret, String userPrivateSecret) throws CryptoException {
        if (passwordRequired) {
            // Prepare secret key from the password.
            String key = SecretCrypto.deriveAesKey(this.password, userSalt);
            // Encrypt user secret with password.
            String encryptedPrivate = SecretCrypto.encryptAesWithSecret(key, userPrivateSecret);
            // Return user keys as user secret and encrypted by password.
            return new UserSecret(userPublicSecret, userPrivateSecret, encryptedPrivate);
        } else {
            // Return user keys as user secret only.
            return new UserSecret(userPublicSecret, userPrivateSecret, null);
        }
    }

    /**
     * A null user fails as a ProtocolException. A missing password for a password-required user,
     * or for a user whose stored secret is password-protected, fails as a CryptoException before
     * any decryption.
     */
    private void validateInput(TeamUser user, String password) throws CryptoException, ProtocolException {
        if (user == null) {
            throw new ProtocolException("TeamUser can't be null!");
        }
        if ((user.isPasswordRequired() || (user.getSecret() != null && user.isPasswordSetup())) && password == null) {
            throw new CryptoException("Password can't be null!");
        }
    }

    /**
     * There are three cases: a stored password-protected secret, a stored plain secret, or no
     * secret, which generates a new pair. Each result is then shaped by isPasswordRequired.
     */
    private UserSecret resolveUserSecret(String devicePrivateSecret, TeamUser user) throws CryptoException {
        UserSecret secret; // New or previously stored user secret, encrypted by password, or not.
        if (user.getSecret() != null && user.isPasswordSetup()) {
            // The stored secret is protected by the entered password.
            String userPasswordProtectionKey = SecretCrypto.deriveAesKey(this.password, user.getPasswordSalt());
            // The user's public secret is already stored.
            String userPublicSecret = user.getSecret().getPublicSecret();
            // Decrypt the stored private secret with the device private secret.
            String userPasswordProtectedPrivateSecret = SecretCrypto.decryptWithPrivateSecret(devicePrivateSecret, user.getSecret().getPrivateSecret());
            // Additionally password-encrypted.
            String userPrivateSecret = SecretCrypto.decryptAesWithSecret(userPasswordProtectionKey, userPasswordProtectedPrivateSecret);
            // A wrong password gives a private key that does not match the public key. This check
            // turns that into a CryptoException instead of sending bad keys.
            if (!SecretCrypto.verifyChallenge(userPublicSecret, userPrivateSecret)) {
                throw new CryptoException("Failed to match decrypted private key to the user's public key.");
            }
            // Prepare final encrypted pair, encrypted by password.
            secret = new UserSecret(userPublicSecret, userPrivateSecret, userPasswordProtectedPrivateSecret);
        } else if (user.getSecret() != null) {
            // Reuse existing keys, password-protecting them if required.
            String userPublicSecret = user.getSecret().getPublicSecret();
            String userPrivateSecret = SecretCrypto.decryptWithPrivateSecret(devicePrivateSecret, user.getSecret().getPrivateSecret());
            secret = this.createUserSecret(user.isPasswordRequired(), user.getPasswordSalt(), userPublicSecret, userPrivateSecret);
        } else {
            // Generate a new secret pair for this user.
            SecretPair secretPair = SecureInfo.generateSecretPair();
            secret = this.createUserSecret(user.isPasswordRequired(), user.getPasswordSalt(), secretPair.getPublicSecret(), secretPair.getPrivateSecret());
        }
        return secret;
    }

    @Override
    public ServerLoginState call() throws HttpException, UnsupportedEncodingException, CryptoException, ProtocolException {
        this.validateInput(this.teamUser, this.password);

        // Decrypt team secret with device secret.
        String teamAESSecret = SecretCrypto.decryptWithPrivateSecret(this.deviceState.getDeviceSecretPair().getPrivateSecret(), this.teamUser.getTeamAESSecret());

        // Resolve the user secret using the device private secret.
        UserSecret userSecret = this.resolveUserSecret(this.deviceState.getDeviceSecretPair().getPrivateSecret(), this.teamUser);

        // A null result means the server's stored secret is left unchanged.
        UserSecretInfo userSecretInfo = this.buildUserSecretInfo(this.teamUser, userSecret);

        // Build the login request.
        UserLoginRequest request = new UserLoginRequest();
        // Login entry for the selected user.
        UserLogin userLogin = new UserLogin();
        userLogin.setTeamKey(this.teamUser.getTeamKey());
        userLogin.setUserKey(this.teamUser.getUserKey());
        userLogin.setUserSecretInfo(userSecretInfo);
        // The selected user is always the first entry, and the extra users follow it.
        request.getUsers().add(userLogin);
        if (this.extraUsers != null) {
            request.getUsers().addAll(this.extraUsers);
        }
        // Make the request call.
        UserLoginResponse response = (UserLoginResponse) new UserLoginCall(this.context, this.secretStore, this.deviceKeys, this.deviceState.getGlobalUserKey()).execute(request);
        log.info("UserLoginResponse: successful");
        // Return the team and user secrets with the Firebase token.
        ServerLoginState result = new ServerLoginState();
        result.setUserSecret(userSecret);
        result.setTeamSecret(teamAESSecret);
        result.setFirebaseToken(response.getFirebaseToken());
        return result;
    }

}
