/*
 * Collects what is sent when asking for a device code: an app check token with a flag to ignore
 * it, a country code and phone number, a support phone number, a signed encryption check and
 * subject public key info. Each value is set on its own through a setter, with no validation or
 * cross-checks between fields. A caller must therefore fill every field the receiver expects.
 */
package com.allator.probuild.app.data.server.requests;

public class DeviceRequestCodeRequest {
    private String appCheckToken;
    /**
     * A primitive, so it is false when never set, and it is stored independently of appCheckToken.
     */
    private boolean appCheckIgnore;
    private String countryCode;
    private String impersonationSupportPhoneNumber;
    private String encryptionCheckSigned;
    /**
     * Held as a plain string; this class neither parses nor checks its encoding.
     */
    private String subjectPublicKeyInfo;

    private String phoneNumber;
    /**
     * Defaults to false; like appCheckIgnore, it has no effect inside this class and is only
     * carried.
     */
    private boolean useGoogleSmsFormat;

    public String getAppCheckToken() {
        return appCheckToken;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getEncryptionCheckSigned() {
        return encryptionCheckSigned;
    }

    public String getImpersonationSupportPhoneNumber() {
        return impersonationSupportPhoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public boolean isAppCheckIgnore() {
        return appCheckIgnore;
    }

    public boolean isUseGoogleSmsFormat() {
        return useGoogleSmsFormat;
    }

    public void setAppCheckIgnore(boolean appCheckIgnore) {
        this.appCheckIgnore = appCheckIgnore;
    }

    public void setAppCheckToken(String appCheckToken) {
        this.appCheckToken = appCheckToken;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEncryptionCheckSigned(String encryptionCheckSigned) {
        this.encryptionCheckSigned = encryptionCheckSigned;
    }

    public void setImpersonationSupportPhoneNumber(String impersonationSupportPhoneNumber) {
        this.impersonationSupportPhoneNumber = impersonationSupportPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSubjectPublicKeyInfo(String subjectPublicKeyInfo) {
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
    }

    public void setUseGoogleSmsFormat(boolean useGoogleSmsFormat) {
        this.useGoogleSmsFormat = useGoogleSmsFormat;
    }

}
