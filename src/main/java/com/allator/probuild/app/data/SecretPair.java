/*
 * Holds a private and a public secret string in a mutable bean with plain accessors; unlike
 * LegacyRelease, Resource and SecretInfo, it carries no @Keep.
 */
package com.allator.probuild.app.data;

public class SecretPair {
    private String privateSecret;
    private String publicSecret;

    public String getPrivateSecret() {
        return privateSecret;
    }

    public String getPublicSecret() {
        return publicSecret;
    }

    public void setPrivateSecret(String privateSecret) {
        this.privateSecret = privateSecret;
    }

    public void setPublicSecret(String publicSecret) {
        this.publicSecret = publicSecret;
    }

}
