/*
 * Immutable integer width and height, compared and hashed by value.
 */
package app.model3;

public final class ImageDimensionsViewData {
    private final int width;

    private final int height;

    /**
     * Neither value is checked, so zero or negative sizes are kept as given.
     */
    public ImageDimensionsViewData(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof ImageDimensionsViewData)) return false;
        
        ImageDimensionsViewData other = (ImageDimensionsViewData)o;
        if(this.width != other.width) return false;
        return this.height == other.height;
    }

    @Override
    public int hashCode() {
        // Example: width 2 and height 3 give 31 * 2 + 3 = 65, since Integer.hashCode returns the
        // value itself.
        int result = Integer.hashCode(this.width);
        result = 31 * result + Integer.hashCode(this.height);
        return result;
    }

    @Override
    public String toString() {
        return "ImageDimensionsViewData(width=" + width + ", height=" + height + ")";
    }
}
