/*
 * Event of type "location_update" that carries only the base fields: creation time, team key and
 * user key. It adds no data of its own; the getters only make the inherited protected fields
 * readable from outside.
 */
package com.allator.probuild.app.data.events;

import androidx.annotation.Keep;

@Keep
public class LocationUpdateEvent extends Event {

    private static final String TYPE = "location_update";

    public LocationUpdateEvent(String createdAt) {
        super(TYPE, createdAt);
    }

    public String getCreatedAt() {
        return createdAt;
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
}
