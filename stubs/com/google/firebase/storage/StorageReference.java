// Stand-in for the Firebase Storage SDK (com.google.firebase:firebase-storage), which no registry serves:
// objects are files on local disk in this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/** A path in the bucket; the object is the file at that path under the bucket folder. */
public class StorageReference {
    final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String location) {
        this.storage = storage;
        StringBuilder p = new StringBuilder();
        for (String segment : location.split("/")) {
            if (!segment.isEmpty()) {
                p.append('/').append(segment);
            }
        }
        this.path = p.length() == 0 ? "/" : p.toString();
    }

    /** The path from the bucket root, starting with "/". */
    public String getPath() {
        return path;
    }

    File file() {
        return new File(storage.root, path);
    }

    File metadataFile() {
        return new File(storage.root, path + ".metadata");
    }

    /** Copies the object to the local file that the (file:) uri names. */
    public FileDownloadTask getFile(Uri destination) {
        FileDownloadTask task = new FileDownloadTask(this, new File(destination.getPath()));
        task.start();
        return task;
    }

    /** Copies the local file that the (file:) uri names into the bucket, with the given metadata. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata, Uri existingUploadUri) {
        UploadTask task = new UploadTask(this, new File(uri.getPath()), metadata, existingUploadUri);
        task.start();
        return task;
    }

    public Task<StorageMetadata> getMetadata() {
        TaskCompletionSource<StorageMetadata> source = new TaskCompletionSource<>();
        if (file().isFile()) {
            source.setResult(StorageMetadata.read(this));
        } else {
            source.setException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return source.getTask();
    }

    public List<FileDownloadTask> getActiveDownloadTasks() {
        return storage.activeTasks(FileDownloadTask.class, path);
    }

    public List<UploadTask> getActiveUploadTasks() {
        return storage.activeTasks(UploadTask.class, path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "local-storage:/" + path;
    }
}
