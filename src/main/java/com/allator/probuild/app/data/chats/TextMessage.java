package com.allator.probuild.app.data.chats;

import androidx.annotation.Keep;

/**
 * A chat message of type "message"; its text is stored as written by the sender's encryptor.
 */
@Keep
public class TextMessage extends Message {
    private String message;

    public TextMessage() {
        super(TYPE_TEXT);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
