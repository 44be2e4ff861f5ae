package app.listeners;

/**
 * Told each change to a sorted list by position, with the item's key and value.
 */
public interface ListUpdateCallback {

    void onInserted(int index, String key, Object value);

    void onRemoved(int index, String key, Object value);

    void onChanged(int index, String key, Object value, Object update);

    void onMoved(int currentPosition, int formerPosition, String key, Object value);
}
