/*
 * Carries a secret string, its version string and a flag for whether it is password protected,
 * each set and read through plain accessors. @Keep preserves them when the app is shrunk.
 */
package com.allator.probuild.app.data;

import androidx.annotation.Keep;

@Keep
public class SecretInfo {

    private String secret;
    private String version;
    private boolean passwordProtected;

    public String getSecret() {
        return secret;
    }

    public String getVersion() {
        return version;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    public void setPasswordProtected(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
