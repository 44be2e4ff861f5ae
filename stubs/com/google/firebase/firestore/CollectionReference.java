// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry serves: only the
// new-document-id call the app makes. Written from what the app calls; not the vendor's code.
package com.google.firebase.firestore;

import java.security.SecureRandom;

/** A collection path; document() names a new document with a random 20-character id. */
public class CollectionReference {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document() {
        StringBuilder id = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return new DocumentReference(path + "/" + id, id.toString());
    }
}
