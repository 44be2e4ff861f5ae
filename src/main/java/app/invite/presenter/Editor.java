/*
 * Abstract editor that takes a title and a subtitle, and persists them through save.
 */
package app.invite.presenter;

public abstract class Editor {
    public abstract void setTitle(String message);

    public abstract void setSubtitle(String message);

    public abstract void save();
}
