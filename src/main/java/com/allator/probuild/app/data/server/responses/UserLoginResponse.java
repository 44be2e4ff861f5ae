package com.allator.probuild.app.data.server.responses;

/**
 * The custom token the app signs in to Firebase with after a login.
 */
public class UserLoginResponse extends Response {
    private String firebaseToken;

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }
}
