/*
 * Records when one user was added to a chat; addedAt can only be set from this package, as
 * Chat.addUsers does.
 */
package com.allator.probuild.app.data.chats;

import androidx.annotation.Keep;

@Keep
public class ChatUser {
    private String addedAt;

    public ChatUser() {}

    public String getAddedAt() {
        return addedAt;
    }

    void setAddedAt(String addedAt) {
        this.addedAt = addedAt;
    }
}
