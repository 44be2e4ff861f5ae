/*
 * Holds a team's subscription state as plain strings: a status, an end date and a plan type. The
 * constants list the status and plan values the code recognises. Nothing here checks or parses the
 * values.
 */
package com.allator.probuild.app.data.subscriptions;

public class Subscription {

    public static final String STATUS_PAID = "paid";
    public static final String STATUS_PAID_EXPIRED = "paidExpired";
    public static final String STATUS_TRIAL = "trial";
    public static final String STATUS_TRIAL_EXPIRED = "trialExpired";
    /**
     * A missing status is the empty string rather than null, yet the status field itself stays
     * null until setStatus is called.
     */
    public static final String STATUS_MISSING = "";

    public static final String SUBSCRIPTION_TYPE_PRO_MONTHLY = "proMonthly";
    public static final String SUBSCRIPTION_TYPE_PRO_YEARLY = "proYearly";

    private String status;
    /**
     * Kept as raw text; no date parsing or range check happens here.
     */
    private String endDate;
    private String subscriptionType;

    public String getEndDate() {
        return endDate;
    }

    public String getStatus() {
        return status;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }
}
