package app.storage;

import com.allator.probuild.app.data.chats.ImageMetadata;
import com.allator.probuild.barestorage.ActiveFileStatus;
import com.allator.probuild.barestorage.FileReference2;
import com.allator.probuild.barestorage.StorageFile;

/**
 * Represents storage information about a given file reference, resolved to a
 * local file (or pending availability), alongside metadata and transfer progress.
 */
public class StorageSnapshot {

    /**
     * The file reference of this snapshot.
     */
    private final FileReference2 fileReference;

    /**
     * Key of the file.
     */
    private final String fileKey;

    /**
     * The resolved storage file, when available.
     */
    private StorageFile storageFile;

    /**
     * Whether a storage file has been set, even if it was null.
     */
    private boolean storageFileSet;

    /**
     * The requested generation of the file.
     */
    private String requestedGeneration;

    /**
     * Metadata of the image, if any.
     */
    private ImageMetadata imageMetadata;

    /**
     * The most recently received active transfer status (if any).
     */
    private ActiveFileStatus lastActiveFileStatus;

    /**
     * Transfer progress computed by {@link #refreshStorageProgress()}.
     */
    private StorageProgress storageProgress;

    /**
     * storageProgress stays null until refreshStorageProgress is first called.
     */
    public StorageSnapshot(FileReference2 fileReference, String fileKey) {
        this.fileReference = fileReference;
        this.fileKey = fileKey;
    }

    /**
     * Checks run in order and the first match wins. With no status, a pending file or a
     * downloading reference reports a download at 0. A downloading status beats an uploading one.
     * Without an uploading status, a reference marked uploading reports an upload at 0. Otherwise
     * the result is null, meaning no transfer.
     */
    private StorageProgress computeStorageProgress() {
        if (lastActiveFileStatus == null && (isStorageFilePending() || fileReference.isDownloading())) {
            return new StorageProgress(StorageProgress.TransferDirection.DOWNLOADING, 0D);
        }

        // Reached when a status exists, or when nothing is pending or downloading. A status that
        // is neither downloading nor uploading still falls through to the reference's own
        // uploading flag.
        if (lastActiveFileStatus != null && (lastActiveFileStatus.isDownloading() || lastActiveFileStatus.isDownloadFinished())) {
            return new StorageProgress(
                    StorageProgress.TransferDirection.DOWNLOADING,
                    lastActiveFileStatus.getProgress());
        }

        if (lastActiveFileStatus != null && (lastActiveFileStatus.isUploading() || lastActiveFileStatus.isUploadFinished())) {
            return new StorageProgress(
                    StorageProgress.TransferDirection.UPLOADING,
                    lastActiveFileStatus.getProgress());
        } else if (fileReference.isUploading()) {
            return new StorageProgress(StorageProgress.TransferDirection.UPLOADING, 0D);
        }

        return null;
    }

    /**
     * Distinguishes "set to null" from "never set". Only the first counts as waiting for a file
     * and yields a download at 0.
     */
    private boolean isStorageFilePending() {
        // A storage file was set, but it is still null
        return storageFileSet && storageFile == null;
    }

    public FileReference2 getFileReference() {
        return fileReference;
    }

    public ImageMetadata getImageMetadata() {
        return imageMetadata;
    }

    public String getRequestedGeneration() {
        return requestedGeneration;
    }

    public StorageFile getStorageFile() {
        return storageFile;
    }

    /**
     * The key is the reference path, not fileKey.
     */
    public String getReferenceKey() {
        return fileReference.getPath();
    }

    public StorageProgress getStorageProgress() {
        return storageProgress;
    }

    /**
     * A pending, null file is never ready, and neither is a file that is not stored locally.
     */
    public boolean isStorageFileReady() {
        return this.storageFile != null && this.storageFile.isStoredLocally();
    }

    public void setImageMetadata(ImageMetadata imageMetadata) {
        this.imageMetadata = imageMetadata;
    }

    public void setLastActiveFileStatus(ActiveFileStatus lastActiveFileStatus) {
        this.lastActiveFileStatus = lastActiveFileStatus;
    }

    public void setRequestedGeneration(String requestedGeneration) {
        this.requestedGeneration = requestedGeneration;
    }

    /**
     * Passing null still marks the file as set, which makes isStorageFilePending true.
     */
    public void setStorageFile(StorageFile storageFile) {
        this.storageFile = storageFile;
        this.storageFileSet = true;
    }

    /**
     * Recomputes {@link #storageProgress} and reports whether it stayed the same.
     */
    public boolean refreshStorageProgress() {
        // The old value is kept for comparison. A true result means direction and exact progress
        // are unchanged, so callers can skip updates. A change between null and non-null counts as
        // different.
        StorageProgress previousProgress = this.storageProgress;
        this.storageProgress = computeStorageProgress();

        boolean sameProgress;
        if (previousProgress == null && storageProgress == null) {
            // both are null, same!
            sameProgress = true;
        } else if (previousProgress != null && storageProgress != null) {
            // compare both
            sameProgress = previousProgress.equals(storageProgress);
        } else {
            // one is null, not same
            sameProgress = false;
        }

        return sameProgress;
    }

    @Override
    public String toString() {
        return "StorageSnapshot{" +
                "fileReference=" + fileReference +
                ", fileKey='" + fileKey + '\'' +
                ", storageFile=" + storageFile +
                ", requestedGeneration='" + requestedGeneration + '\'' +
                ", imageMetadata=" + imageMetadata +
                ", lastActiveFileStatus=" + lastActiveFileStatus +
                ", storageProgress=" + storageProgress +
                '}';
    }
}
