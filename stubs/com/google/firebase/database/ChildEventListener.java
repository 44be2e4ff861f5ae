// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which no registry
// serves: an in-memory tree inside this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.database;

/** Told each child added, changed, moved or removed under a location or query. */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
