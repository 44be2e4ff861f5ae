package app.listeners;

/**
 * Told that the item under a key changed; the value names or carries the change.
 */
public interface ItemChangeListener {

    void onUpdate(String key, Object value);
}
