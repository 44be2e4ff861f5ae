/*
 * Abstract base that exposes a single title string through getTitle.
 */
package app.invite.presenter;

public abstract class Titled {
    public abstract String getTitle();
}
