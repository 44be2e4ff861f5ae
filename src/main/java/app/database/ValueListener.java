package app.database;

/**
 * Told each new value of a watched document part (its data or its definition).
 */
public interface ValueListener {
    void onChanged(Object value);
}
