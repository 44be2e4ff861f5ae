/*
 * Glide cache key singleton that adds no bytes to the disk cache key, so it never changes cache
 * identity.
 */
package cachekey;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class EmptySignature implements Key {
    private static final EmptySignature instance = new EmptySignature();

    /**
     * The private constructor keeps the shared instance the only one.
     */
    private EmptySignature() { }

    public static EmptySignature getInstance() {
        return instance;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) { }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
