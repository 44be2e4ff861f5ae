// Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck), which no registry serves: a plain
// in-process token source. Written from what the app calls; not the vendor's code.
package com.google.firebase.appcheck;

/** What installAppCheckProviderFactory takes. */
public interface AppCheckProviderFactory {
}
