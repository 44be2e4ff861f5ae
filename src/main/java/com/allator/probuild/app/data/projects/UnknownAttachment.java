/*
 * An attachment with the unknown type tag and no other data.
 */
package com.allator.probuild.app.data.projects;

public class UnknownAttachment extends Attachment {

    public UnknownAttachment() {
        super(Attachment.TYPE_UNKNOWN);
    }
}
