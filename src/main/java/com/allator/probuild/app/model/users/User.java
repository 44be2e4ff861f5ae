package com.allator.probuild.app.model.users;

import android.content.Context;

import java.util.Objects;

import app.crypto2.StringEncryptor;

/**
 * A user signed in on this device: the keys naming the user in the team and on the device, the
 * password settings, and the secrets from sign-in. A user is logged in once its secrets are set
 * up. Two users are equal when team and user key are.
 */
public class User {
    private String teamKey;
    private String userKey;
    private String deviceKey;
    private String globalUserKey;
    private String phoneNumber;
    private String passwordSalt;
    private boolean passwordRequired;
    private boolean passwordSetup;
    private SecureInfo secureInfo;
    private StringEncryptor teamDataEncryptor;

    public String getTeamKey() {
        return teamKey;
    }

    public void setTeamKey(String teamKey) {
        this.teamKey = teamKey;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getGlobalUserKey() {
        return globalUserKey;
    }

    public void setGlobalUserKey(String globalUserKey) {
        this.globalUserKey = globalUserKey;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPasswordSalt() {
        return passwordSalt;
    }

    public void setPasswordSalt(String passwordSalt) {
        this.passwordSalt = passwordSalt;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    public void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    public boolean isPasswordSetup() {
        return passwordSetup;
    }

    public void setPasswordSetup(boolean passwordSetup) {
        this.passwordSetup = passwordSetup;
    }

    /** The key under which lists of users keep this one. */
    public String getUniqueKey() {
        return teamKey + "/" + userKey;
    }

    public SecureInfo getSecureInfo() {
        return secureInfo;
    }

    /** Starts an empty set of secrets for this user, to be filled from the sign-in. */
    public SecureInfo setupSecureInfo(Context context) {
        secureInfo = new SecureInfo();
        teamDataEncryptor = null;
        return secureInfo;
    }

    /** Forgets the secrets, so the user is no longer logged in. */
    public void resetSecureInfoSilently() {
        secureInfo = null;
        teamDataEncryptor = null;
    }

    public boolean isLoggedIn() {
        return secureInfo != null;
    }

    /** The team's AES secret (Base64) from the server login, or null before it. */
    public String getEncodedAesTeamSecret() {
        return secureInfo != null ? secureInfo.getTeamSecret() : null;
    }

    /** Encrypts and decrypts the team's data with the team secret. */
    /** An encryptor for data kept under the given secret, as the team's is for the team secret. */
    public StringEncryptor getDataEncryptor(String encodedSecret) {
        return new StringEncryptor(encodedSecret);
    }

    public StringEncryptor getTeamDataEncryptor() {
        if (teamDataEncryptor == null) {
            teamDataEncryptor = new StringEncryptor(getEncodedAesTeamSecret());
        }
        return teamDataEncryptor;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof User)) {
            return false;
        }
        User user = (User) other;
        return Objects.equals(teamKey, user.teamKey) && Objects.equals(userKey, user.userKey);
    }

    @Override
    public int hashCode() {
        return (teamKey == null ? 0 : teamKey.hashCode()) * 31 + (userKey == null ? 0 : userKey.hashCode());
    }
}
