/*
 * Gathers the details for creating a team: a business name, the owner's first and last name,
 * currency, locale, timezone, and whether a password is required. Each field is set independently.
 * Strings stay null and the flag stays false until set. Nothing here checks formats such as
 * currency, locale or timezone codes.
 */
package com.allator.probuild.app.data.server.requests;

public class TeamCreateRequest {
    private String businessName;
    private String currency;
    private String locale;
    private String ownerFirstName;
    private String ownerLastName;
    /**
     * A primitive boolean, so an unset value means false; TeamUser returns a flag of the same
     * name.
     */
    private boolean passwordRequired;
    private String timezone;

    public String getBusinessName() {
        return businessName;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLocale() {
        return locale;
    }

    public String getOwnerFirstName() {
        return ownerFirstName;
    }

    public String getOwnerLastName() {
        return ownerLastName;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setOwnerFirstName(String ownerFirstName) {
        this.ownerFirstName = ownerFirstName;
    }

    public void setOwnerLastName(String ownerLastName) {
        this.ownerLastName = ownerLastName;
    }

    public void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
