/*
 * Abstract listener told of a reset and of single item additions or removals.
 */
package app.document.edit;

public abstract class PresenterCallbacks {
    public abstract void onReset();
    public abstract void onItemAdded(String item);
    public abstract void onItemRemoved(String item);
}
