/*
 * Abstract base that declares one no-argument refresh operation for subclasses to implement.
 */
package app.invite.presenter;

public abstract class Refreshable {
    public abstract void refresh();
}
