/*
 * Contract of void methods; the caller gets no result back unless an implementation throws. Eight
 * methods take only a key, seven take a key and a String value, and two take a key and a boolean.
 * putTextWithScope takes key, scope and value in that order, and putOption takes two Strings and
 * two booleans.
 */
package app.document.args;

public interface KeyValueStore {
    void putText(String key, String value);

    void putTextDefault(String key, String value);

    void clearValue(String key);

    void putTextWithScope(String key, String scope, String value);

    void putLabel(String key, String value);

    void putAlias(String key, String value);

    void putFlag(String key, boolean enabled);

    void removeKey(String key);

    void resetKey(String key);

    void clearCache(String key);

    void clearCacheEntry(String key);

    void putLink(String key, String value);

    void putPath(String key, String value);

    void putEnabled(String key, boolean enabled);

    void lockKey(String key);

    void touchKey(String key);

    void putOption(String primary, String secondary, boolean enabled, boolean advanced);

    void putDescription(String key, String description);

    void markKey(String key);
}
