/*
 * Holds one subscription event. The constructor stamps it with the "subscription" type and a
 * creation time from DateTimeUtils.nowIso8601(), and records the team and user keys. Provider and
 * details are filled in afterwards through setters.
 */
package com.allator.probuild.app.data.events;

import androidx.annotation.Keep;

import com.allator.probuild.app.util.DateTimeUtils;

import java.util.HashMap;

@Keep
public class SubscriptionEvent extends Event {

    private static final String TYPE = "subscription";

    private String provider;
    private String version;
    /**
     * Starts as an empty map, so getDetails returns a non-null map unless setDetails is given
     * null.
     */
    private HashMap<String, Object> details = new HashMap<>();

    public SubscriptionEvent(String teamKey, String userKey) {
        super(TYPE, DateTimeUtils.nowIso8601());
        this.teamKey = teamKey;
        this.userKey = userKey;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public HashMap<String, Object> getDetails() {
        return details;
    }

    public String getProvider() {
        return provider;
    }

    public String getTeamKey() {
        return teamKey;
    }

    public String getType() {
        return type;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getVersion() {
        return version;
    }

    public void setDetails(HashMap<String, Object> details) {
        this.details = details;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
