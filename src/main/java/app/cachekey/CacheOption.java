package app.cachekey;

import common.Checks;

import java.security.MessageDigest;

/**
 * A keyed option whose key bytes and value can be fed into a {@link MessageDigest}.
 * Options are equal when their keys are equal.
 */
public final class CacheOption {

    /**
     * Ignores all input, so options built by keyOnly or keyAndValue add nothing to a digest.
     */
    private static final CacheKeyUpdater NO_OP_UPDATER = new CacheKeyUpdater() {
        @Override public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {}
    };

    private final String key;
    private final Object value;

    /**
     * Lazily cached; racing threads may each encode the key, but the bytes are equal, so either
     * write can stand.
     */
    private volatile byte[] keyBytes;
    private final CacheKeyUpdater updater;

    private CacheOption(String key, Object value, CacheKeyUpdater updater) {
        this.key = Checks.checkNotEmpty(key);
        this.value = value;
        this.updater = (CacheKeyUpdater) Checks.checkNotNull(updater);
    }

    /**
     * Returns an {@link CacheOption} with the given key, value and {@link CacheKeyUpdater}.
     *
     * @param key The String key that uniquely identifies this {@link CacheOption}.
     * @param value The value to be used to create the key at processing time, or {@code null}.
     */
    public static CacheOption of(String key, Object value, CacheKeyUpdater updater) {
        return new CacheOption(key, value, updater);
    }

    private static CacheKeyUpdater defaultUpdater() {
        return NO_OP_UPDATER;
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(CacheKey.CHARSET);
        }
        return keyBytes;
    }

    public static CacheOption keyOnly(String key) {
        return new CacheOption(key, null, defaultUpdater());
    }

    public static CacheOption keyAndValue(String key, Object value) {
        return new CacheOption(key, value, defaultUpdater());
    }

    /**
     * The default that Options.get returns when no value was put for this option.
     */
    public Object getValue() {
        return value;
    }

    /**
     * Only the key counts: options with the same key but different values or updaters are equal,
     * so a map keeps just one of them.
     */
    @Override public boolean equals(Object o) {
        if (o instanceof CacheOption) {
            CacheOption other = (CacheOption) o;
            return key.equals(other.key);
        }
        return false;
    }

    /**
     * Update the given {@code messageDigest} with the keyBytes and the given {@code value}.
     *
     * @param value The value to be used to update the digest
     * @param messageDigest The {@link MessageDigest} to update.
     */
    public void update(Object value, MessageDigest messageDigest) {
        // Passes the value given here, not the stored default, to the updater.
        updater.update(
                getKeyBytes(),
                value,
                messageDigest);
    }

    /**
     * Matches equals, which also looks only at the key.
     */
    @Override public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }

    /**
     * Feeds the key bytes and a value of a {@link CacheOption} into a {@link MessageDigest}.
     */
    public interface CacheKeyUpdater {
        /**
         * @param keyBytes The bytes representing the key of the {@link CacheOption}.
         * @param value The value to update the {@link MessageDigest} with.
         * @param messageDigest The {@link MessageDigest} to update.
         */
        void update(byte[] keyBytes, Object value, MessageDigest messageDigest);
    }
}
