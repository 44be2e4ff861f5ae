/*
 * Glide cache key that wraps a non-null object and bases its identity on that object. The disk key
 * is the bytes of the object's toString in the interface's CHARSET, while equals and hashCode
 * defer to the object itself.
 */
package cachekey;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class ObjectKey implements Key {
    private final Object value;

    public ObjectKey(Object object) {
        // A null object is rejected here, so the later toString, equals and hashCode calls always
        // have a value.
        value = Preconditions.checkNotNull(object);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Objects with equal toString output produce the same disk key bytes.
        messageDigest.update(value.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return value.equals(other.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{"
                + "object=" + value
                + '}';
    }
}
