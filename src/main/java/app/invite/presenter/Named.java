/*
 * Abstract base that exposes a single name string through getName.
 */
package app.invite.presenter;

public abstract class Named {
    public abstract String getName();
}
