/*
 * A message whose type is fixed to the package-private unknown value; it adds no fields.
 */
package com.allator.probuild.app.data.chats;

import androidx.annotation.Keep;

@Keep
public class UnknownMessage extends Message {
	public UnknownMessage() {
		super(TYPE_UNKNOWN);
	}
}
