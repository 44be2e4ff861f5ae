/*
 * Base for chat messages: each subclass passes its fixed type string to the constructor. The class
 * also holds creation, modification and server-receipt strings.
 */
package com.allator.probuild.app.data.chats;

import androidx.annotation.Keep;

@Keep
public abstract class Message {
	public static final String TYPE_PHOTO = "photo";
	public static final String TYPE_TEXT = "message";
	/**
	 * Package-private, so code outside this package can only get this value through
	 * UnknownMessage.
	 */
	static final String TYPE_UNKNOWN = "unknown";

	private String createdAt;
	private String createdBy;
	/**
	 * Final with no setter, so the type chosen by the subclass constructor cannot change
	 * afterwards.
	 */
	private final String type;
	private String lastModifiedAt;
	private String receivedServerSide;

	private String userKey;

	public Message(String type) {
		this.type = type;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getCreatedBy() {
		// Falls back to userKey when createdBy is null. setCreatedBy writes both fields, so after
		// that call they always match.
		return createdBy == null ? userKey : createdBy;
	}

	public String getLastModifiedAt() {
		return lastModifiedAt;
	}

	public String getReceivedServerSide() {
		return receivedServerSide;
	}

	public String getType() {
		return type;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
		this.userKey = createdBy;
	}

	public void setLastModifiedAt(String lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}

	public void setReceivedServerSide(String receivedServerSide) {
		this.receivedServerSide = receivedServerSide;
	}
}
