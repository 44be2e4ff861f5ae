package app.avatar.cache;

/**
 * Plain mutable holder. The width and height stay 0 and the mime type stays null until set.
 */
public class PageInfo {

    private int height;
    private String mimeType;
    private int width;

    public int getHeight() {
        return height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
