// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry serves: only the
// new-document-id call the app makes. Written from what the app calls; not the vendor's code.
package com.google.firebase.firestore;

/** A document path and its id. */
public class DocumentReference {
    private final String path;
    private final String id;

    DocumentReference(String path, String id) {
        this.path = path;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
