/*
 * Abstract option holder whose only query is whether selection mode is active.
 */
package app.document.edit;

public abstract class PresenterOptions {
    public abstract boolean isSelecting();
}
