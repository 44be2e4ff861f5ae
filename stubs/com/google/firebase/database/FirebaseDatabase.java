// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which no registry
// serves: an in-memory tree inside this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.database;

import java.util.ArrayList;

/** The one database of the process: an in-memory tree. */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final LocalTree tree = new LocalTree();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(tree, new ArrayList<>());
    }

    /** A location by slash-separated path; ".info/connected" answers true while online. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(tree, DatabaseReference.split(path));
    }

    /** The tree lives in memory for the life of the process either way. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public void goOnline() {
        tree.setOnline(true);
    }

    /**
     * Cancels the listeners at or under the path with PERMISSION_DENIED, as the server does to reads that its rules
     * no longer allow (used by the backend stand-in; not a call of the SDK).
     */
    public void denyListeners(String path) {
        tree.deny(DatabaseReference.split(path));
    }

    /** Runs the queued onDisconnect writes and reports ".info/connected" false. */
    public void goOffline() {
        tree.setOnline(false);
    }
}
