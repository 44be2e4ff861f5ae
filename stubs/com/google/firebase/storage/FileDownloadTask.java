// Stand-in for the Firebase Storage SDK (com.google.firebase:firebase-storage), which no registry serves:
// objects are files on local disk in this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.storage;

import java.io.File;

/** Copies an object from the bucket to a local file. */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final File destination;

    FileDownloadTask(StorageReference reference, File destination) {
        super(reference);
        this.destination = destination;
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public StorageReference getStorage() {
            return reference;
        }
    }

    @Override
    public TaskSnapshot getSnapshot() {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }

    @Override
    File from() {
        return reference.file();
    }

    @Override
    File to() {
        return destination;
    }

    @Override
    void finish() {
    }
}
