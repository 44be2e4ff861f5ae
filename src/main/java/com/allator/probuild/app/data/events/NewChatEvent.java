/*
 * Event of type "new_chat" that records which chat was created, alongside the inherited creation
 * time, team and user keys.
 */
package com.allator.probuild.app.data.events;

import androidx.annotation.Keep;

@Keep
public class NewChatEvent extends Event {

    private static final String TYPE = "new_chat";

    /**
     * Set only through setChatKey after construction, so it is null until then.
     */
    private String chatKey;

    public NewChatEvent(String createdAt) {
        super(TYPE, createdAt);
    }

    public String getChatKey() {
        return chatKey;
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

    public void setChatKey(String chatKey) {
        this.chatKey = chatKey;
    }
}
