/*
 * Abstract option holder whose only query is whether selection mode is active.
 */
package app.document.edit;

public abstract class AllListPresenterOptions {
    public abstract boolean isSelecting();
}
