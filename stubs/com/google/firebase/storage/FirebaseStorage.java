// Stand-in for the Firebase Storage SDK (com.google.firebase:firebase-storage), which no registry serves:
// objects are files on local disk in this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * The one storage bucket of the process: a folder under the app's files dir ("remote-storage"), or under the
 * temp dir when no app is set up.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    /** Told of each object that an upload writes (its path from the bucket root, its generation), as the server's storage triggers are. */
    public static final List<BiConsumer<String, String>> onFinalize = new CopyOnWriteArrayList<>();

    final File root;
    final List<StorageTask<?>> active = new ArrayList<>();

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            File base;
            try {
                base = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
            } catch (RuntimeException e) {
                base = new File(System.getProperty("java.io.tmpdir"));
            }
            instance = new FirebaseStorage(new File(base, "remote-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return new StorageReference(this, location);
    }

    synchronized <T extends StorageTask<?>> List<T> activeTasks(Class<T> type, String path) {
        List<T> out = new ArrayList<>();
        for (StorageTask<?> task : active) {
            String p = task.reference.getPath();
            if (type.isInstance(task) && (path.equals("/") || p.equals(path) || p.startsWith(path + "/"))) {
                out.add(type.cast(task));
            }
        }
        return out;
    }
}
