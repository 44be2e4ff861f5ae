/*
 * Notification payload for the "chatAdded" operation that adds a read-only chat key to the base
 * fields.
 */
package com.allator.probuild.app.data.notifications;

public class ChatAddedNotifyData extends NotifyData {

    public static final String OPERATION_CHAT_ADDED = "chatAdded";

    private String chatKey;

    public String getChatKey() {
        return chatKey;
    }

}
