/*
 * Abstract listener with paired start and stop hooks for a presenter.
 */
package app.document.edit;

public abstract class PresenterLifecycleListener {
    public abstract void onStart();
    public abstract void onStop();
}
