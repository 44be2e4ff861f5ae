/*
 * Pairs a string key with any value. Ordering, equality and hashing use only the key, so pairs
 * with equal keys are equal whatever their values.
 */
package app.database;

public class KeyValuePair implements Comparable {
    private final String key;
    private final Object value;

    public KeyValuePair(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Null keys sort before any non-null key, and two null keys compare as equal.
     */
    public int compareKeys(KeyValuePair o) {
        if (key == null && o.key == null) {
            return 0;
        } else if (key == null) {
            return -1;
        } else if (o.key == null) {
            return 1;
        } else {
            return key.compareTo(o.key);
        }
    }

    public String getKey() {
        return key;
    }

    @Override
    public int compareTo(Object o) {
        // Passing anything other than a KeyValuePair throws ClassCastException.
        return compareKeys((KeyValuePair) o);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KeyValuePair)) return false;

        KeyValuePair that = (KeyValuePair) o;

        return key != null ? key.equals(that.key) : that.key == null;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
