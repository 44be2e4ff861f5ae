/*
 * Holds one user's read position in a chat: the key of the last message they read. Chat keeps
 * these in userStates.
 */
package com.allator.probuild.app.data.chats;

import androidx.annotation.Keep;

@Keep
public class UserState {
    private String lastReadMessageKey;

    public UserState() {}

    public String getLastReadMessageKey() {
        return lastReadMessageKey;
    }

    public void setLastReadMessageKey(String lastReadMessageKey) {
        this.lastReadMessageKey = lastReadMessageKey;
    }
}
