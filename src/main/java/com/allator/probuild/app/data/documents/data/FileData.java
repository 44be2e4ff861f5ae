/*
 * Describes one stored file by a creation time, a generation string and image metadata, with
 * equality and hashing built on the first two only.
 */
package com.allator.probuild.app.data.documents.data;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.allator.probuild.app.data.chats.ImageMetadata;

@Keep
public class FileData {
    private String createdAt;
    private String generation;
    /**
     * Starts as a new ImageMetadata, though setImageMetadata can still store null.
     */
    private ImageMetadata imageMetadata = new ImageMetadata();

    /**
     * Equal when createdAt and generation both match, with null matching null through
     * TextUtils.equals; imageMetadata is ignored, so files differing only in metadata compare
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FileData)) return false;
        final FileData other = (FileData) obj;
        if (!TextUtils.equals(createdAt, other.createdAt) || !TextUtils.equals(generation, other.generation))
            return false;

        return true;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getGeneration() {
        return generation;
    }

    public ImageMetadata getImageMetadata() {
        return imageMetadata;
    }

    /**
     * Mixes the same two fields equals uses, null counting as 0, so equal objects hash alike; with
     * both fields null the result is 0.
     */
    @Override
    public int hashCode() {
        int result = createdAt != null ? createdAt.hashCode() : 0;
        result = 31 * result + (generation != null ? generation.hashCode() : 0);
        return result;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setGeneration(String generation) {
        this.generation = generation;
    }

    public void setImageMetadata(ImageMetadata imageMetadata) {
        this.imageMetadata = imageMetadata;
    }
}
