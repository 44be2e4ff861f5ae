// Stand-in for the Firebase Storage SDK (com.google.firebase:firebase-storage), which no registry serves:
// objects are files on local disk in this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.storage;

/** Told the bytes moved so far while a transfer runs. */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
