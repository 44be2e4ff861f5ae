/*
 * Three no-argument hooks for open, close and reset notifications.
 */
package app.data;

public interface StoreCallbacks {

    void onOpen();

    void onClose();

    void onReset();
}
