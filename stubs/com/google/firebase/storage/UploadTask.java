// Stand-in for the Firebase Storage SDK (com.google.firebase:firebase-storage), which no registry serves:
// objects are files on local disk in this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

/** Copies a local file into the bucket and stores its metadata with a new generation. */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final File source;
    private final StorageMetadata given;
    private final Uri sessionUri;
    private volatile StorageMetadata stored;

    UploadTask(StorageReference reference, File source, StorageMetadata metadata, Uri existingUploadUri) {
        super(reference);
        this.source = source;
        this.given = metadata;
        this.sessionUri = existingUploadUri != null ? existingUploadUri
                : Uri.parse("file://" + reference.file().getPath() + ".upload");
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final StorageMetadata metadata;

        TaskSnapshot(long bytesTransferred, long totalByteCount, StorageMetadata metadata) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public Uri getUploadSessionUri() {
            return sessionUri;
        }

        /** The stored metadata once the upload is done, else null. */
        public StorageMetadata getMetadata() {
            return metadata;
        }

        public StorageReference getStorage() {
            return reference;
        }
    }

    @Override
    public TaskSnapshot getSnapshot() {
        return new TaskSnapshot(bytesTransferred, totalByteCount, stored);
    }

    @Override
    File from() {
        return source;
    }

    @Override
    File to() {
        return reference.file();
    }

    @Override
    void finish() throws IOException {
        stored = StorageMetadata.write(reference, given);
        for (java.util.function.BiConsumer<String, String> trigger : FirebaseStorage.onFinalize) {
            trigger.accept(reference.getPath(), stored.getGeneration());
        }
    }
}
