package app.listeners;

/**
 * A ListUpdateCallback that does nothing on every change, for listeners that override only the
 * changes they care about.
 */
public class NoOpListUpdateCallback<T> implements ListUpdateCallback<T> {

    @Override
    public void onInserted(int index, String key, T value) {
    }

    @Override
    public void onRemoved(int index, String key, T value) {
    }

    @Override
    public void onChanged(int index, String key, T value, Object update) {
    }

    @Override
    public void onMoved(int currentPosition, int formerPosition, String key, T value) {
    }
}
