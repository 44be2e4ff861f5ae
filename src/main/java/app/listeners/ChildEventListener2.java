/*
 * Callbacks for keyed children added, changed with an update, or removed.
 */
package app.listeners;

public interface ChildEventListener2 {
    void onChildAdded(String key, Object value);

    void onChildChanged(String key, Object value, Object update);

    void onChildRemoved(String key, Object value);
}
