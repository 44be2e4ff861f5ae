/*
 * Abstract list entry that reports its title and whether it is selected.
 */
package app.invite.presenter;

public abstract class ListItem {
    public abstract boolean isSelected();

    public abstract String getTitle();
}
