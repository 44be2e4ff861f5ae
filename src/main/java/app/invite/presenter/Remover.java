/*
 * Abstract base that declares one remove operation taking a string argument.
 */
package app.invite.presenter;

public abstract class Remover {
    public abstract void remove(String message);

}
