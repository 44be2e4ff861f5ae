/*
 * A message whose type is fixed to "photo". It adds a generation string, a MIME type and image
 * metadata.
 */
package com.allator.probuild.app.data.chats;

import androidx.annotation.Keep;

@Keep
public class PhotoMessage extends Message {
    private String generation;
    private ImageMetadata imageMetadata;
    private String mimeType;

    public PhotoMessage() {
        super(TYPE_PHOTO);
        // Starting with an empty ImageMetadata makes getImageMetadata non-null on a fresh object.
        // setImageMetadata may later replace it, with null too.
        this.imageMetadata = new ImageMetadata();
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
