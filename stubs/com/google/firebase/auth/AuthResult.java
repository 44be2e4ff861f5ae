// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves: a plain in-process
// sign-in that keeps the user of a custom token. Written from what the app calls; not the vendor's code.
package com.google.firebase.auth;

/** What a sign-in gives: the user. */
public interface AuthResult {
    FirebaseUser getUser();
}
