/*
 * Describes a user within a team: team and user names, a token, a password salt and flags, a
 * SecretPair, a team secret string, and the team and user keys. Identity rests on the two keys
 * alone: equals and hashCode compare only teamKey and userKey and ignore every other field. A
 * TeamUser therefore works as a map key or set member only while its keys do not change during
 * storage.
 */
package com.allator.probuild.app.data.server.responses;

import com.allator.probuild.app.data.SecretPair;

import java.util.Objects;

public class TeamUser {
    private String teamName; 
    
    private String userName;

    private String token;

    private String passwordSalt;

    private SecretPair secret;

    private String teamKey;

    private String userKey;

    private String teamAESSecret;

    private boolean passwordRequired;

    private boolean passwordSetup;

    public String getPasswordSalt() {
        return passwordSalt;
    }

    public SecretPair getSecret() {
        return secret;
    }

    public String getTeamAESSecret() {
        return teamAESSecret;
    }

    public String getTeamKey() {
        return teamKey;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getToken() {
        return token;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    public boolean isPasswordSetup() {
        return passwordSetup;
    }

    public void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    public void setPasswordSalt(String passwordSalt) {
        this.passwordSalt = passwordSalt;
    }

    public void setPasswordSetup(boolean passwordSetup) {
        this.passwordSetup = passwordSetup;
    }

    public void setSecret(SecretPair secret) {
        this.secret = secret;
    }

    public void setTeamAESSecret(String teamAESSecret) {
        this.teamAESSecret = teamAESSecret;
    }

    public void setTeamKey(String teamKey) {
        this.teamKey = teamKey;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Using getClass rather than instanceof means a subclass instance never equals a plain
        // TeamUser.
        if (o == null || getClass() != o.getClass()) return false;

        TeamUser teamUser = (TeamUser) o;

        // Objects.equals treats two nulls as equal, so two users with both keys null compare
        // equal. For example, the same team and user keys with different tokens still give true.
        return Objects.equals(teamKey, teamUser.teamKey) && Objects.equals(userKey, teamUser.userKey);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two keys that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(teamKey, userKey);
    }
}
