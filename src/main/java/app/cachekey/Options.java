package app.cachekey;

import common.KeyedArrayMap;

import java.security.MessageDigest;

/**
 * A set of option values, each stored under a {@link CacheOption} key.
 */
public final class Options implements CacheKey {
    /**
     * Keys are CacheOption instances; values may be null.
     */
    private final androidx.collection.a_2 values = new KeyedArrayMap();

    private static void updateEntry(
            CacheOption option, Object value, MessageDigest md) {
        option.update(value, md);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            Object key = values.h(i);
            Object value = values.l(i);
            // The cast holds because put and putAll only store CacheOption keys.
            updateEntry((CacheOption) key, value, messageDigest);
        }
    }

    /**
     * Gets an option value for a given key, or returns the key's default value if no value was
     * provided via {@link #put(CacheOption, Object)}.
     *
     * @param key The non-null key.
     */
    public Object get(CacheOption key) {
        // containsKey instead of a null check, so an explicitly stored null overrides the default;
        // absent keys fall back to key.getValue().
        return values.containsKey(key) ? values.get(key) : key.getValue();
    }

    /** Adds all the options in other to this instance, overwriting existing options if necessary. */
    public void putAll(Options other) {
        values.i(other.values);
    }

    /**
     * Adds the given key and value to the current options, overwriting any existing values for the
     * given key if necessary.
     *
     * @param key A non-null key.
     * @param value The value for the given key (can be null).
     */
    public Options put(CacheOption key, Object value) {
        // Replaces any value under an equal key, meaning the same key string; returns this for
        // chaining.
        values.put(key, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            // Compares stored entries only; defaults never put do not count, so an empty Options
            // differs from one holding the defaults explicitly.
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }
}
