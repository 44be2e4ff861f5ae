/*
 * Event of type "invite" that adds the invited user's key; its getters make the base class's
 * protected fields readable from outside.
 */
package com.allator.probuild.app.data.events;

import androidx.annotation.Keep;

@Keep
public class InviteEvent extends Event {

    private static final String TYPE = "invite";

    /**
     * The constructor does not take this key, so it is null until setInvitedUserKey is called.
     */
    private String invitedUserKey;

    public InviteEvent(String createdAt) {
        super(TYPE, createdAt);
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getInvitedUserKey() {
        return invitedUserKey;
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

    public void setInvitedUserKey(String invitedUserKey) {
        this.invitedUserKey = invitedUserKey;
    }
}
