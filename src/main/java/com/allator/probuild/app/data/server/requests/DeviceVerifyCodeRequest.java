/*
 * Pairs an attribution key with a secure code in one mutable holder; both start null and neither
 * value is checked here.
 */
package com.allator.probuild.app.data.server.requests;

/**
 * Request containing information to request device login
 */
public class DeviceVerifyCodeRequest {
    private String attributionKey;

    private String secureCode;

    public String getAttributionKey() {
        return attributionKey;
    }

    public String getSecureCode() {
        return secureCode;
    }

    public void setAttributionKey(String attributionKey) {
        this.attributionKey = attributionKey;
    }

    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }
}
