// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry serves: only the
// new-document-id call the app makes. Written from what the app calls; not the vendor's code.
package com.google.firebase.firestore;

/** Hands out collection references; nothing is stored. */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
