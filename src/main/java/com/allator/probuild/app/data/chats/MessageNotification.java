/*
 * A read-only view over a string map of notification fields. Each getter reads one fixed key and
 * returns null when that key is missing. getTotalUsers is the only getter that converts its value.
 */
package com.allator.probuild.app.data.chats;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class MessageNotification {
	private static final String FIELD_CHAT_KEY = "chatKey",
			FIELD_CHAT_NAME = "chatName",
			FIELD_CREATED_AT = "createdAt",
			FIELD_FIRST_NAME = "firstName",
			FIELD_LAST_NAME = "lastName",
			FIELD_LAST_READ_MESSAGE_KEY = "lastReadMessageKey",
			FIELD_MESSAGE = "message",
			FIELD_MESSAGE_KEY = "messageKey",
			FIELD_TEAM_KEY = "teamKey",
			FIELD_TOTAL_USERS = "totalUsers",
			FIELD_TYPE = "type",
			FIELD_USER_KEY = "userKey";

	/**
	 * Stored as passed, and getData hands back this same reference, so changes to it show up in
	 * every getter.
	 */
	private final Map<String, String> data;

	public MessageNotification(Map<String, String> data) {
		this.data = data;
	}

	public String getChatKey() {
		return data.get(FIELD_CHAT_KEY);
	}

	public String getChatName() {
		return data.get(FIELD_CHAT_NAME);
	}

	public String getCreatedAt() {
		return data.get(FIELD_CREATED_AT);
	}

    public Map<String, String> getData() {
		return data;
    }

	public String getFirstName() {
		return data.get(FIELD_FIRST_NAME);
	}

	public String getLastName() {
		return data.get(FIELD_LAST_NAME);
	}

	public String getLastReadMessageKey() {
		return data.get(FIELD_LAST_READ_MESSAGE_KEY);
	}

	public String getMessage() {
		return data.get(FIELD_MESSAGE);
	}

	public String getMessageKey() {
		return data.get(FIELD_MESSAGE_KEY);
	}

	public String getTeamKey() {
		return data.get(FIELD_TEAM_KEY);
	}

	/**
	 * Returns 0 when the key is absent and -1 when the value doesn't parse, which lets callers
	 * tell the two cases apart. For example, "3" gives 3, "three" gives -1, and a missing key
	 * gives 0. Integer.parseInt also rejects values outside the int range, so those give -1 as
	 * well.
	 */
	public int getTotalUsers() {
		try {
			String totalUsers = data.get(FIELD_TOTAL_USERS);
			return totalUsers !=null ? Integer.parseInt(totalUsers) : 0;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getType() {
		return data.get(FIELD_TYPE);
	}

	public String getUserKey() {
		return data.get(FIELD_USER_KEY);
	}
}
