// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves: a plain in-process
// sign-in that keeps the user of a custom token. Written from what the app calls; not the vendor's code.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Signs in with a custom token and keeps the user for the life of the process. A token in three dot-separated
 * parts (header.claims.signature, as the local backend stand-in issues them) gives its "uid" claim as the
 * user id; any other token is itself the user id. No signature is checked.
 */
public class FirebaseAuth {

    /** Told when the signed-in user changes, and once on registration. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new ArrayList<>();

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String uid = uidOf(token);
        if (uid == null || uid.isEmpty()) {
            source.setException(new IllegalArgumentException("The custom token format is incorrect."));
            return source.getTask();
        }
        FirebaseUser user = new FirebaseUser(uid);
        synchronized (this) {
            currentUser = user;
        }
        tellListeners();
        source.setResult(() -> user);
        return source.getTask();
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        tellListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        post(() -> listener.onAuthStateChanged(this));
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void tellListeners() {
        List<AuthStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (AuthStateListener l : copy) {
            post(() -> l.onAuthStateChanged(this));
        }
    }

    /** Runs on the main looper, or at once where there is none (a plain JVM). */
    private static void post(Runnable task) {
        if (Looper.getMainLooper() != null) {
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            task.run();
        }
    }

    static String uidOf(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                byte[] claims = java.util.Base64.getUrlDecoder().decode(parts[1]);
                return new JSONObject(new String(claims, StandardCharsets.UTF_8)).optString("uid", null);
            } catch (IllegalArgumentException | org.json.JSONException e) {
                return null;
            }
        }
        return token;
    }
}
