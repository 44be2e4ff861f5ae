/*
 * One user's entry for a chat: its name, the last message key they read, and when the newest
 * message was created. Entries order by that creation string.
 */
package com.allator.probuild.app.data.chats;

import androidx.annotation.Keep;

@Keep
public class UserChat implements Comparable<UserChat> {
    private String lastMessageCreatedAt;
    private String lastReadMessageKey;
    private String name;

    public UserChat() {}

    public String getLastMessageCreatedAt() {
        return lastMessageCreatedAt;
    }

    public String getLastReadMessageKey() {
        return lastReadMessageKey;
    }

    public String getName() {
        return name;
    }

    public void setLastMessageCreatedAt(String lastMessageCreatedAt) {
        this.lastMessageCreatedAt = lastMessageCreatedAt;
    }

    public void setLastReadMessageKey(String lastReadMessageKey) {
        this.lastReadMessageKey = lastReadMessageKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Nulls sort first, and two nulls compare equal. Otherwise the strings are compared by
     * character, not by number, so "9" sorts after "10". The order is only chronological if every
     * timestamp has the same fixed-width format.
     */
    @Override
    public int compareTo(UserChat o) {
        if (lastMessageCreatedAt == null && o.lastMessageCreatedAt == null) {
            return 0;
        } else if (lastMessageCreatedAt == null) {
            return -1;
        } else if (o.lastMessageCreatedAt == null) {
            return 1;
        }
        return lastMessageCreatedAt.compareTo(o.lastMessageCreatedAt);
    }
}
