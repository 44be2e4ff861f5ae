package app.listeners;

/**
 * Told each change to a sorted list by position, with the item's key and value.
 */
public interface ListUpdateCallback<T> {

    void onInserted(int index, String key, T value);

    void onRemoved(int index, String key, T value);

    void onChanged(int index, String key, T value, Object update);

    void onMoved(int currentPosition, int formerPosition, String key, T value);
}
