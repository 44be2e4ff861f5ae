/*
 * Holds a string key and an arbitrary value, both fixed at construction, for comparison and path
 * lookups.
 */
package app.listeners;

public class KeyedValue {

    private final String key;
    private final Object value;

    public KeyedValue(String itemKey, Object itemValue) {
        key = itemKey;
        value = itemValue;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

}
