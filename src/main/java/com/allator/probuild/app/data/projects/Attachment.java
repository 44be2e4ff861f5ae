/*
 * Base class for post attachments that fixes a type tag once at construction. The subclasses shown
 * each pass one of the three constants, and the tag cannot change afterwards.
 */
package com.allator.probuild.app.data.projects;

public abstract class Attachment {

    public static final String TYPE_DOCUMENT = "document";
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_UNKNOWN = "unknown";

    private final String type;

    protected Attachment(String type){
        this.type = type;
    }

    public String getType(){
        return type;
    }
}
