// Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck), which no registry serves: a plain
// in-process token source. Written from what the app calls; not the vendor's code.
package com.google.firebase.appcheck;

/** An App Check token and when it runs out. */
public class AppCheckToken {
    private final String token;
    private final long expireTimeMillis;

    AppCheckToken(String token, long expireTimeMillis) {
        this.token = token;
        this.expireTimeMillis = expireTimeMillis;
    }

    public String getToken() {
        return token;
    }

    public long getExpireTimeMillis() {
        return expireTimeMillis;
    }
}
