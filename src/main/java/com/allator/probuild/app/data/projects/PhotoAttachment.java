/*
 * An attachment tagged with the photo type that holds a generation string, a MIME type and an
 * ImageMetadata object.
 */
package com.allator.probuild.app.data.projects;

import com.allator.probuild.app.data.chats.ImageMetadata;

public class PhotoAttachment extends Attachment {

    private String generation;
    private String mimeType;

    /**
     * Starts as a fresh ImageMetadata, so the getter returns non-null until setImageMetadata
     * replaces it, possibly with null.
     */
    private ImageMetadata imageMetadata = new ImageMetadata();

    public PhotoAttachment() {
        super(Attachment.TYPE_PHOTO);
    }

    public String getGeneration() {
        return generation;
    }

    public ImageMetadata getImageMetadata() {
        return imageMetadata;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setGeneration(String generation) {
        this.generation = generation;
    }

    public void setImageMetadata(ImageMetadata imageMetadata) {
        this.imageMetadata = imageMetadata;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
