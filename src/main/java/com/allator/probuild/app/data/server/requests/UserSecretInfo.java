/*
 * Holds the same two fields as AccountUpdateSecretRequest: a public secret string and a SecretInfo
 * for the private secret. UserLogin nests one of these; both fields start null and are stored as
 * given.
 */
package com.allator.probuild.app.data.server.requests;

import com.allator.probuild.app.data.SecretInfo;

/**
 * Request data representing the user secrets
 */
public class UserSecretInfo {
    /**
     * No encryption happens here; the SecretInfo passed in is kept as that same reference.
     */
    private SecretInfo userPrivateSecretEncryptedWithServerSecret;
    private String userPublicSecret;

    public SecretInfo getUserPrivateSecretEncryptedWithServerSecret() {
        return userPrivateSecretEncryptedWithServerSecret;
    }

    public String getUserPublicSecret() {
        return userPublicSecret;
    }

    public void setUserPrivateSecretEncryptedWithServerSecret(SecretInfo userPrivateSecretEncryptedWithServerSecret) {
        this.userPrivateSecretEncryptedWithServerSecret = userPrivateSecretEncryptedWithServerSecret;
    }

    public void setUserPublicSecret(String userPublicSecret) {
        this.userPublicSecret = userPublicSecret;
    }
}
