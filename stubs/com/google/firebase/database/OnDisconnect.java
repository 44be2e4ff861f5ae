// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which no registry
// serves: an in-memory tree inside this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

/** Writes queued to run when the connection drops (FirebaseDatabase.goOffline in the stand-in). */
public class OnDisconnect {
    private final LocalTree tree;
    private final DatabaseReference ref;

    OnDisconnect(LocalTree tree, DatabaseReference ref) {
        this.tree = tree;
        this.ref = ref;
    }

    public Task<Void> setValue(Object value) {
        tree.addOnDisconnect(ref.path, value);
        return DatabaseReference.done();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(DatabaseReference.CompletionListener listener) {
        removeValue().addOnCompleteListener(task -> {
            if (listener != null) {
                listener.onComplete(null, ref);
            }
        });
    }

    public Task<Void> cancel() {
        tree.cancelOnDisconnect(ref.path);
        return DatabaseReference.done();
    }
}
