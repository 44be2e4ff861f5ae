/*
 * Bundles an Attribution with an encryption check string and a public secret into one request. The
 * fields are independent: setters store values without validation, and any field never set stays
 * null.
 */
package com.allator.probuild.app.data.server.requests;

import com.allator.probuild.app.data.attribution.Attribution;

public class AttributionCreateRequest {
    private Attribution attribution;
    /**
     * ReauthRequest has the same encryptionCheck and publicSecret pair, without the attribution.
     */
    private String encryptionCheck;
    private String publicSecret;

    public Attribution getAttribution() {
        return attribution;
    }

    public String getEncryptionCheck() {
        return encryptionCheck;
    }

    public String getPublicSecret() {
        return publicSecret;
    }

    public void setAttribution(Attribution attribution) {
        this.attribution = attribution;
    }

    public void setEncryptionCheck(String encryptionCheck) {
        this.encryptionCheck = encryptionCheck;
    }

    public void setPublicSecret(String publicSecret) {
        this.publicSecret = publicSecret;
    }
}
