/*
 * Glide Transformation that hands every resource back unchanged and is shared as one private
 * singleton.
 */
package app.image.resource;

import android.content.Context;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

public final class IdentityTransformation implements Transformation {
    private static final Transformation INSTANCE = new IdentityTransformation();

    private IdentityTransformation() {}

    public static IdentityTransformation getInstance() {
        // The cast cannot fail, because INSTANCE is always created as an IdentityTransformation.
        return (IdentityTransformation) INSTANCE;
    }

    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        return resource;
    }

    /**
     * Writes nothing to the digest, so this transformation adds no bytes to the disk cache key.
     */
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
