package com.allator.probuild.app.data.chats;

import androidx.annotation.Keep;

/**
 * Pixel size of a stored image; both start at 0 until set.
 */
@Keep
public class ImageMetadata {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
