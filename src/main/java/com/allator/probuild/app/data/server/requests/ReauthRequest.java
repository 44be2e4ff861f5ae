/*
 * Carries an encryption check and a public secret, the same two string fields
 * AttributionCreateRequest sends but without an attribution; both are stored unchanged and start
 * null.
 */
package com.allator.probuild.app.data.server.requests;

/**
 * Request containing information to establish session for a device
 */
public class ReauthRequest {
    private String encryptionCheck;
    
    private String publicSecret;

    public String getEncryptionCheck() {
        return encryptionCheck;
    }

    public String getPublicSecret() {
        return publicSecret;
    }

    public void setEncryptionCheck(String encryptionCheck) {
        this.encryptionCheck = encryptionCheck;
    }

    public void setPublicSecret(String publicSecret) {
        this.publicSecret = publicSecret;
    }
}
