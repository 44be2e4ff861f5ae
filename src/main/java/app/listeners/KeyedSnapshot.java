package app.listeners;

/**
 * One item of a sorted list: its key, the value the list made of it, and the raw value it was
 * made from, which the query's ordering reads.
 */
public class KeyedSnapshot {

    private final String key;
    private final Object value;
    private final Object raw;

    public KeyedSnapshot(String key, Object value, Object raw) {
        this.key = key;
        this.value = value;
        this.raw = raw;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The tiebreak of the sorted list: keys compared as strings, like the list's value comparator does.
     */
    public int compareKey(KeyedSnapshot other) {
        return key.compareTo(other.key);
    }

    /**
     * The raw value with its key, as ordering by value compares it.
     */
    public KeyedValue getKeyedRawValue() {
        return new KeyedValue(key, raw);
    }

    /**
     * The child of the raw value at the given path, as ordering by child compares it.
     */
    public KeyedValue getKeyedChild(String[] childPath) {
        return ValueUtils.extractChild(key, raw, childPath);
    }
}
