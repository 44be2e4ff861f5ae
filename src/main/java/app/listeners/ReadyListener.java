/*
 * Single callback, onReady, used for LiveSortedList readiness registration.
 */
package app.listeners;

public interface ReadyListener {
    void onReady();
}
