// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which no registry
// serves: an in-memory tree inside this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.database;

/** Subclassed anonymously to pass a generic type to DataSnapshot.getValue. */
public abstract class GenericTypeIndicator<T> {
}
