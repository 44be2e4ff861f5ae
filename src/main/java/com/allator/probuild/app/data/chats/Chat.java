/*
 * Holds one chat record: who created it and when, a server-receipt string, and three maps keyed by
 * user key for members, per-user read states and typing times. The no-argument constructor and
 * matching getter/setter pairs let a mapper build and fill it by property name. The @Keep
 * annotation keeps these members from being stripped or renamed by shrinking tools.
 */
package com.allator.probuild.app.data.chats;

import androidx.annotation.Keep;

import java.util.Collection;
import java.util.HashMap;

@Keep
public class Chat {
    private String createdAt;
    private String createdBy;
    private HashMap<String, Long> lastSeenTyping;
    private String receivedServerSide;
    private HashMap<String, UserState> userStates;
    private HashMap<String, ChatUser> users;

    /**
     * Creating the three maps here means a freshly built chat can take addUsers and map lookups
     * without null checks. A setter can still replace any map afterwards, and that includes
     * replacing it with null.
     */
    public Chat() {
        userStates = new HashMap<>();
        users = new HashMap<>();
        lastSeenTyping = new HashMap<>();
    }

    /**
     * Adds a ChatUser stamped with addedAt for each key not already present. A user already in the
     * chat keeps the original addedAt. A key repeated within userKeys is added once, because the
     * second pass finds it present. An empty collection changes nothing.
     */
    public void addUsers(Collection<String> userKeys, String addedAt) {
        for (String userKey : userKeys) {
            if (!users.containsKey(userKey)) {
                ChatUser chatUser = new ChatUser();
                chatUser.setAddedAt(addedAt);
                users.put(userKey, chatUser);
            }
        }
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public HashMap<String, Long> getLastSeenTyping() {
        return lastSeenTyping;
    }

    public String getReceivedServerSide() {
        return receivedServerSide;
    }

    public HashMap<String, UserState> getUserStates() {
        return userStates;
    }

    public HashMap<String, ChatUser> getUsers() {
        return users;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setLastSeenTyping(HashMap<String, Long> lastSeenTyping) {
        this.lastSeenTyping = lastSeenTyping;
    }

    public void setReceivedServerSide(String receivedServerSide) {
        this.receivedServerSide = receivedServerSide;
    }

    public void setUserStates(HashMap<String, UserState> userStates) {
        this.userStates = userStates;
    }

    public void setUsers(HashMap<String, ChatUser> users) {
        this.users = users;
    }
}
