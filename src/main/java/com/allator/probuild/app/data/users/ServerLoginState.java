/*
 * Bundles three login credentials, a Firebase token, a team secret and a UserSecret, in a mutable
 * holder whose fields stay null until set.
 */
package com.allator.probuild.app.data.users;

public class ServerLoginState {

    private String firebaseToken;

    private String teamSecret;

    /**
     * Held by reference; UserSecret itself cannot change once built.
     */
    private UserSecret userSecret;

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public String getTeamSecret() {
        return teamSecret;
    }

    public UserSecret getUserSecret() {
        return userSecret;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public void setTeamSecret(String teamSecret) {
        this.teamSecret = teamSecret;
    }

    public void setUserSecret(UserSecret userSecret) {
        this.userSecret = userSecret;
    }
}
