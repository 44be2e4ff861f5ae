/*
 * Mutable data holder pairing a map of named boolean flags with a creation timestamp string and a
 * team key string, exposed through plain getters and setters.
 */
package com.allator.probuild.app.data.conversions;

import java.util.HashMap;

public class ConversionEvent {

    /**
     * Starts as an empty map, but setEvents can replace it with any map or null.
     */
    private HashMap<String, Boolean> events = new HashMap<>();
    private String createdAt;
    private String teamKey;

    public ConversionEvent() {
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public HashMap<String, Boolean> getEvents() {
        return events;
    }

    public String getTeamKey() {
        return teamKey;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setEvents(HashMap<String, Boolean> events) {
        this.events = events;
    }

    public void setTeamKey(String teamKey) {
        this.teamKey = teamKey;
    }
}
