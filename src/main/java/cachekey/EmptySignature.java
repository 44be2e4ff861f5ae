package cachekey;

import java.security.MessageDigest;

import app.cachekey.CacheKey;

public final class EmptySignature implements CacheKey {
    private static final EmptySignature instance = new EmptySignature();

    private EmptySignature() { }

    public static EmptySignature getInstance() {
        return instance;
    }

    /**
     * Writes nothing, so a key using this signature adds no bytes to the digest.
     */
    @Override
    public void updateDigest(MessageDigest messageDigest) { }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
