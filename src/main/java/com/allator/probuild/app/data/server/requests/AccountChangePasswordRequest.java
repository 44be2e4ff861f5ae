/*
 * Carries a password and a private secret together as one mutable request; both start null and are
 * changed only through the setters, which check nothing.
 */
package com.allator.probuild.app.data.server.requests;

public class AccountChangePasswordRequest {
    private String password;
    private String privateSecret;

    public String getPassword() {
        return password;
    }

    public String getPrivateSecret() {
        return privateSecret;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPrivateSecret(String privateSecret) {
        this.privateSecret = privateSecret;
    }
}
