/*
 * Binds one storage path to its manager. It exposes the path's local file under the storage
 * directory, transfer and state lookups through the manager, and a StorageRequest for the path.
 */
package com.allator.probuild.barestorage;

import files.IoUtils;

import com.google.android.gms.tasks.Task;

import java.io.File;

public class FileReference2 {

    private final BareStorageManager storage;
    private final File localDir;
    private final String path;

    /**
     * The path is stored after IoUtils.trimSlashes, and that same value keys the manager's states,
     * transfer sets and requests.
     */
    FileReference2(BareStorageManager storage, File localDir, String relativePath) {
        this.storage = storage;
        this.localDir = localDir;
        this.path = IoUtils.trimSlashes(relativePath);
    }

    public Task getMetadata() {
        return getRequest().delete();
    }

    public ActiveFileStatus getState() {
        return storage.getState(path);
    }

    /**
     * Null when no local file exists; otherwise the file's modification time in milliseconds.
     */
    public Long getLastModified() {
        File localFile = getLocalFile();
        return localFile.exists() ? Long.valueOf(localFile.lastModified()) : null;
    }

    public File getLocalFile() {
        return new File(localDir, getLocalFileName());
    }

    public String getLocalFileName() {
        return IoUtils.normalizeSeparators(path);
    }

    public String getPath() {
        return path;
    }

    public boolean isDownloading() {
        return storage.isDownloading(path);
    }

    public boolean isUploading() {
        return storage.isUploading(path);
    }

    /**
     * A new request each call, bound to the same manager and path.
     */
    public StorageRequest getRequest() {
        return new StorageRequest(storage, path);
    }

    @Override
    public String toString() {
        return "FileReference{" +
               ", localDir=" + localDir +
               ", path='" + path + '\'' +
               '}';
    }

}
