/*
 * Holds one database record of a stored file: storage path, local file URI, resumable upload
 * session, timestamps, size, bit flags, deleted marker, error, remote generation and custom
 * metadata. The flag helpers combine into the status checks the manager reads. The local file is
 * reached only through localUri.
 */
package com.allator.probuild.barestorage;

import android.net.Uri;

import logging.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class StorageFile {
    private String path;
    private Uri localUri;
    /**
     * Upload session from the storage service; the manager sets it during upload progress and
     * clears it on success or failure.
     */
    private Uri sessionUri;
    private long lastAccessedTime;
    private long lastModifiedTime;
    private long size;
    // Bit flags: 2 = local copy, 4 = stored remotely, 8 = local-only copy
    private int flags;
    private boolean deleted;
    private String error;
    private String generation;
    private HashMap customMetadata;

    /**
     * True only when every bit of flag is set, so hasFlag(6) needs both 2 and 4.
     */
    private boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    void setPath(String path) {
        this.path = path;
    }

    void setSessionUri(Uri sessionUri) {
        this.sessionUri = sessionUri;
    }

    /**
     * Reads modification time and length from the local file; with no usable local URI, both
     * become 0.
     */
    public void updateFileInfo() {
        File localFile = this.getLocalFile();
        long modifiedTime;
        if (localFile != null) {
            modifiedTime = localFile.lastModified();
        } else {
            modifiedTime = 0L;
        }

        this.lastModifiedTime = modifiedTime;
        long length;
        if (localFile != null) {
            length = localFile.length();
        } else {
            length = 0L;
        }

        this.size = length;
    }

    void addFlag(int flag) {
        this.flags = flags | flag;
    }
    /**
     * Clears flags 2 and 8 even if the delete fails, which is only logged. With no usable local
     * URI nothing changes.
     */
    void deleteLocalFile() {
        File file = this.getLocalFile();
        if (file != null) {
            if (file.delete() == false) {
                Logger2.warn("Failed to delete local file: %s", file.getPath());
            }

            this.removeFlag(2);
            this.removeFlag(8);
        }
    }



    /**
     * Returns the live map, so callers add entries to it directly.
     */
    public Map getCustomMetadata() {
        return this.customMetadata;
    }


    public String getError() {
        return this.error;
    }

    public String getGeneration() {
        return this.generation;
    }

    public long getLastAccessedTime() {
        return this.lastAccessedTime;
    }

    public long getLastModifiedTime() {
        return this.lastModifiedTime;
    }

    /**
     * Null when localUri or its path is null, which makes both stream methods throw
     * FileNotFoundException.
     */
    public File getLocalFile() {
        return this.localUri != null && this.localUri.getPath() != null ? new File(this.localUri.getPath()) : null;
    }

    public Uri getLocalUri() {
        return this.localUri;
    }

    public String getPath() {
        return this.path;
    }

    public Uri getSessionUri() {
        return this.sessionUri;
    }

    public long getSize() {
        return this.size;
    }

    /**
     * Returns the raw flag bits; for example, 6 means a local copy (2) that is also stored
     * remotely (4).
     */
    public int getStorageLocation() {
        return this.flags;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    /**
     * True when the remote flag 4 is set and flag 2 is not, whatever flag 8 holds.
     */
    public boolean isDownloaded() {
        return this.hasFlag(4) && !this.hasFlag(2);
    }


    /**
     * Either a local copy (2) or a local-only copy (8) counts.
     */
    public boolean isStoredLocally() {
        return this.hasFlag(2) || this.hasFlag(8);
    }

    public boolean isRemote() {
        return this.hasFlag(4);
    }

    /**
     * Flag 2 without flag 4: flags 2 gives true, and 6 gives false.
     */
    public boolean isPendingUpload() {
        return this.hasFlag(2) && !this.hasFlag(4);
    }

    /**
     * A missing file escapes as FileNotFoundException through sneakyThrow, so callers get it even
     * though no throws clause declares it.
     */
    public InputStream openInputStream() {
        try {
            File localFile = this.getLocalFile();
            if (localFile == null) {
                throw new FileNotFoundException("Missing local file: " + this.path);
            }
            return new FileInputStream(localFile);
        } catch (FileNotFoundException exception) {
            throw sneakyThrow(exception);
        }
    }


    @Override
    public String toString() {
        return "StorageFile{path='" + this.path + "', localUri=" + this.localUri + ", sessionUri=" + this.sessionUri + ", lastAccessedTime=" + this.lastAccessedTime + ", lastModifiedTime=" + this.lastModifiedTime + ", size=" + this.size + ", storageLocation=" + this.flags + ", deleted=" + this.deleted + ", error='" + this.error + "', generation='" + this.generation + "', customMetadata=" + this.customMetadata + "}";
    }

    /**
     * Opening the stream truncates any existing file at that path.
     */
    OutputStream openOutputStream() throws FileNotFoundException {
        File localFile = this.getLocalFile();
        if (localFile == null) {
            throw new FileNotFoundException("Missing local file: " + this.path);
        } else {
            return new FileOutputStream(localFile);
        }
    }

    /**
     * Clears only the given bits; for example, flags 10 with 8 removed gives 2.
     */
    void removeFlag(int flag) {
        this.flags = flags & ~flag;
    }

    /**
     * Starts with an empty metadata map, and every other field keeps its default, so flags is 0.
     */
    public StorageFile() {
        this.customMetadata = new HashMap();
    }

    void markDeleted() {
        this.deleted = true;
    }

    void setError(String error) {
        this.error = error;
    }

    void setGeneration(String generation) {
        this.generation = generation;
    }

    void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    /**
     * Stores every value as given, including the metadata map object itself.
     */
    public StorageFile(String path, Uri localUri, Uri sessionUri, long lastAccessedTime, long lastModifiedTime,
            long size, int flags, boolean deleted, String error, String generation, HashMap customMetadata) {
        this.path = path;
        this.localUri = localUri;
        this.sessionUri = sessionUri;
        this.lastAccessedTime = lastAccessedTime;
        this.lastModifiedTime = lastModifiedTime;
        this.size = size;
        this.flags = flags;
        this.deleted = deleted;
        this.error = error;
        this.generation = generation;
        this.customMetadata = customMetadata;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
