package com.allator.probuild.app.model.users;

import com.allator.probuild.app.data.SecretPair;
import com.allator.probuild.app.util.SecretCrypto;

/**
 * The secrets of one signed-in user on this device: the device's token and key pair from device
 * sign-in, and the team secret, Firebase token and user key pair from the server login.
 */
public class SecureInfo {
    private String serverToken;
    private String devicePublicSecret;
    private String devicePrivateSecret;
    private String teamSecret;
    private String firebaseToken;
    private String userPublicSecret;
    private String userPrivateSecret;
    private String userPrivateWithPasswordSecret;

    /**
     * A new device key pair, made before the device asks for its sign-in code.
     */
    public static SecretPair generateSecretPair() {
        return SecretCrypto.generateSecretPair();
    }

    public String getServerToken() {
        return serverToken;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public String getDevicePublicSecret() {
        return devicePublicSecret;
    }

    public void setDevicePublicSecret(String devicePublicSecret) {
        this.devicePublicSecret = devicePublicSecret;
    }

    public String getDevicePrivateSecret() {
        return devicePrivateSecret;
    }

    public void setDevicePrivateSecret(String devicePrivateSecret) {
        this.devicePrivateSecret = devicePrivateSecret;
    }

    public String getTeamSecret() {
        return teamSecret;
    }

    public void setTeamSecret(String teamSecret) {
        this.teamSecret = teamSecret;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public String getUserPublicSecret() {
        return userPublicSecret;
    }

    public void setUserPublicSecret(String userPublicSecret) {
        this.userPublicSecret = userPublicSecret;
    }

    public String getUserPrivateSecret() {
        return userPrivateSecret;
    }

    public void setUserPrivateSecret(String userPrivateSecret) {
        this.userPrivateSecret = userPrivateSecret;
    }

    public String getUserPrivateWithPasswordSecret() {
        return userPrivateWithPasswordSecret;
    }

    public void setUserPrivateWithPasswordSecret(String userPrivateWithPasswordSecret) {
        this.userPrivateWithPasswordSecret = userPrivateWithPasswordSecret;
    }
}
