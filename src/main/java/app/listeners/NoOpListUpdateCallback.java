package app.listeners;

/**
 * A ListUpdateCallback that does nothing on each change; callers override only the changes they
 * care about.
 */
public abstract class NoOpListUpdateCallback<T> implements ListUpdateCallback {
    @Override
    public void onInserted(int index, String key, Object value) {}

    @Override
    public void onRemoved(int index, String key, Object value) {}

    @Override
    public void onChanged(int index, String key, Object value, Object update) {}

    @Override
    public void onMoved(int currentPosition, int formerPosition, String key, Object value) {}
}
