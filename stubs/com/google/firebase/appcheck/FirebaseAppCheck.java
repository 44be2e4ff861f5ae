// Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck), which no registry serves: a plain
// in-process token source. Written from what the app calls; not the vendor's code.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

/** Hands out an App Check token (random, an hour long) once a provider factory is installed or not. */
public class FirebaseAppCheck {
    private static FirebaseAppCheck instance;

    private AppCheckProviderFactory factory;
    private AppCheckToken token;

    private FirebaseAppCheck() {
    }

    public static synchronized FirebaseAppCheck getInstance() {
        if (instance == null) {
            instance = new FirebaseAppCheck();
        }
        return instance;
    }

    public synchronized void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        this.factory = factory;
    }

    public synchronized Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
        long now = System.currentTimeMillis();
        if (forceRefresh || token == null || token.getExpireTimeMillis() <= now) {
            token = new AppCheckToken(UUID.randomUUID().toString(), now + 3600_000L);
        }
        TaskCompletionSource<AppCheckToken> source = new TaskCompletionSource<>();
        source.setResult(token);
        return source.getTask();
    }
}
