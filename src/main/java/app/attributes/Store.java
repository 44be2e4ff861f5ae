/*
 * Abstract store of arbitrary objects keyed by strings, with lookup, insertion, presence checks
 * and removal by key.
 */
package app.attributes;

public abstract class Store {
    public abstract Object get(String key);

    public abstract void put(String key, Object value);

    public abstract boolean contains(String key);

    public abstract void remove(String key);
}
