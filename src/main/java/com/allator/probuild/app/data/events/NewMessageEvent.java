/*
 * Event of type "new_message" that identifies a message by its chat key and message key, plus the
 * inherited creation time, team and user keys.
 */
package com.allator.probuild.app.data.events;

import androidx.annotation.Keep;

@Keep
public class NewMessageEvent extends Event {

    private static final String TYPE = "new_message";

    /**
     * Both keys start null and are filled only by their setters; the constructor takes just the
     * creation time, so callers set them before the event is used.
     */
    private String chatKey;
    private String messageKey;

    public NewMessageEvent(String createdAt) {
        super(TYPE, createdAt);
    }

    public String getChatKey() {
        return chatKey;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getMessageKey() {
        return messageKey;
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

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }
}
