/*
 * Notification payload for the "messageAdded" operation that carries the message text, chat and
 * message keys, the sender's key and name, the chat name, type, creation time, last read message
 * key and a user count, all as strings with getters only.
 */
package com.allator.probuild.app.data.notifications;

public class MessageAddedNotifyData extends NotifyData {

    public static final String OPERATION_MESSAGE_ADDED = "messageAdded";

    private String message;
    private String chatKey;
    private String messageKey;
    private String userKey;
    private String lastReadMessageKey;
    private String createdAt;
    private String type;
    private String chatName;
    private String firstName;
    private String lastName;
    private String totalUsers;

    public String getChatKey() {
        return chatKey;
    }

    public String getChatName() {
        return chatName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLastReadMessageKey() {
        return lastReadMessageKey;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getTotalUsers() {
        return totalUsers;
    }

    /**
     * Parses totalUsers: null gives 0 and text that cannot be parsed gives -1, so callers can tell
     * a missing count from a malformed one; for example "3" gives 3 and "three" gives -1.
     */
    public int getTotalUsersNumber() {
        try {
            return totalUsers != null ? Integer.parseInt(totalUsers) : 0;
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    public String getType() {
        return type;
    }

    public String getUserKey() {
        return userKey;
    }

}
