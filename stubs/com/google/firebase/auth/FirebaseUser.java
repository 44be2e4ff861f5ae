// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry serves: a plain in-process
// sign-in that keeps the user of a custom token. Written from what the app calls; not the vendor's code.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The signed-in user: its id, and ID tokens naming it (unsigned header.claims. tokens, an hour long). */
public class FirebaseUser {
    private final String uid;
    private String idToken;
    private long expiresAt;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
        synchronized (this) {
            long now = System.currentTimeMillis() / 1000;
            if (forceRefresh || idToken == null || now >= expiresAt - 60) {
                expiresAt = now + 3600;
                idToken = makeToken(now, expiresAt);
            }
            source.setResult(new GetTokenResult(idToken));
        }
        return source.getTask();
    }

    private String makeToken(long issuedAt, long expires) {
        try {
            JSONObject claims = new JSONObject();
            claims.put("uid", uid);
            claims.put("sub", uid);
            claims.put("iat", issuedAt);
            claims.put("exp", expires);
            Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
            return enc.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + enc.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
