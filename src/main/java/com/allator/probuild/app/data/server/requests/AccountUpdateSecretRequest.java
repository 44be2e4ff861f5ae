/*
 * Holds a user's public secret string beside a SecretInfo for the private secret. UserSecretInfo
 * has the same pair of fields, so values can be copied across field by field.
 */
package com.allator.probuild.app.data.server.requests;

import com.allator.probuild.app.data.SecretInfo;

public class AccountUpdateSecretRequest {
    /**
     * No encryption happens in this class; it keeps whatever SecretInfo reference it is given.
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
