/*
 * Holds one paywall outcome as five plain string fields. Each field has a getter and setter with
 * no checks or defaults, so it stays null until it is set.
 */
package com.allator.probuild.app.data.paywall;

public class PaywallResult {

    private String createdAt;
    private String createdBy;
    private String paywallKey;
    /**
     * Stored as free text, and nothing here limits it to a fixed set of values, so code comparing
     * it must handle null and unexpected strings.
     */
    private String result;
    private String teamKey;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getPaywallKey() {
        return paywallKey;
    }

    public String getResult() {
        return result;
    }

    public String getTeamKey() {
        return teamKey;
    }


    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setPaywallKey(String paywallKey) {
        this.paywallKey = paywallKey;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTeamKey(String teamKey) {
        this.teamKey = teamKey;
    }
}
