/*
 * Immutable value holding an uploading flag, a downloading flag and a progress number, with
 * equality based on all three values.
 */
package app.model3;

public final class FileProgressViewData {
    private final boolean uploading;

    private final boolean downloading;

    /**
     * No range is checked, so the value is stored exactly as given.
     */
    private final double progress;

    public FileProgressViewData(boolean uploading, boolean downloading, double progress) {
        this.uploading = uploading;
        this.downloading = downloading;
        this.progress = progress;
    }

    public final boolean isUploading() {
        return this.uploading;
    }

    public final boolean isDownloading() {
        return this.downloading;
    }

    public final double getProgress() {
        return this.progress;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof FileProgressViewData)) return false;
        
        FileProgressViewData other = (FileProgressViewData)o;
        if(this.uploading != other.uploading) return false;
        if(this.downloading != other.downloading) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // Double.hashCode below, so equal objects hash equally.
        return Double.compare(this.progress, other.progress) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the fields in order, multiplying the running result by 31 before adding each
        // next field.
        int result = Boolean.hashCode(this.uploading);
        result = 31 * result + Boolean.hashCode(this.downloading);
        result = 31 * result + Double.hashCode(this.progress);
        return result;
    }

    @Override
    public String toString() {
        return "FileProgressViewData(uploading=" + uploading + ", downloading=" + downloading + ", progress=" + progress + ")";
    }
}
