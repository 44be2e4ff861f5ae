/*
 * Abstract base for event records, where type and creation time are fixed at construction while
 * team and user keys are set afterwards and stay null until then; @Keep stops code shrinking from
 * removing or renaming it.
 */
package com.allator.probuild.app.data.events;

import androidx.annotation.Keep;

@Keep
public abstract class Event {

    protected final String createdAt;
    protected final String type;
    protected String teamKey;
    protected String userKey;

    Event(String type, String createdAt) {
        this.type = type;
        this.createdAt = createdAt;
    }

    public void setTeamKey(String teamKey) {
        this.teamKey = teamKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }
}
