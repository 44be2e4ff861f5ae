/*
 * Holds an unsupported-release string, a warning-release string and an update URL, each with a
 * plain getter and setter and no checks.
 */
package com.allator.probuild.app.data;

import androidx.annotation.Keep;

@Keep
public class LegacyRelease {
    private String unsupportedRelease;
    private String updateURL;
    private String warningRelease;

    public String getUnsupportedRelease() {
        return unsupportedRelease;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public String getWarningRelease() {
        return warningRelease;
    }

    public void setUnsupportedRelease(String unsupportedRelease) {
        this.unsupportedRelease = unsupportedRelease;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }

    public void setWarningRelease(String warningRelease) {
        this.warningRelease = warningRelease;
    }
}
