/*
 * Abstract holder of presenter options that reports only whether selection mode is active.
 */
package app.invite.presenter;

public abstract class PresenterOptions {
    public abstract boolean isSelecting();
}
