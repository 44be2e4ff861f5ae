/*
 * Builds a Glide cache key for an avatar from its storage path plus the stored file's
 * last-modified time, so a changed file produces a new key. The time is looked up from storage
 * again on every digest, equals and hashCode call; it is not captured when the key is built.
 */
package app.avatar.cache;

import com.allator.probuild.barestorage.BareStorageManager;
import com.allator.probuild.barestorage.FileReference2;

import com.bumptech.glide.load.Key;
import app.database2.DatabasePath;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Objects;

public class AvatarCacheKey implements Key {

    private final BareStorageManager storage;
    private final DatabasePath avatarKey;

    AvatarCacheKey(BareStorageManager storage, DatabasePath avatarKey) {
        this.storage = storage;
        this.avatarKey = avatarKey;
    }

    /**
     * Asks storage for the path's file reference on each call; the result may be null, and the
     * callers treat null as "no version".
     */
    private Long loadVersion() {
        FileReference2 fileRef = storage.getFileReference(avatarKey.getPath());
        return fileRef.getLastModified();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(avatarKey.getPath().getBytes(Key.CHARSET));
        Long modified = loadVersion();
        // With no timestamp, only the path bytes feed the digest; otherwise the timestamp's eight
        // big-endian bytes follow them.
        if (modified != null) {
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.putLong(modified);
            messageDigest.update(buffer.array());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        AvatarCacheKey that = (AvatarCacheKey) o;
        if (!avatarKey.getPath().equals(that.avatarKey.getPath()))
            return false;
        Long thisLongVersion = loadVersion();
        Long thatLongVersion = that.loadVersion();
        return Objects.equals(thisLongVersion, thatLongVersion);
    }

    @Override
    public int hashCode() {
        int result = avatarKey.hashCode();
        Long version = loadVersion();
        result = 31 * result + (version != null ? version.hashCode(): 0);
        return result;
    }
}
