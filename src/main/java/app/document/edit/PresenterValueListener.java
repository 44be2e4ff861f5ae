/*
 * Abstract listener told when the value of a named item changes.
 */
package app.document.edit;

public abstract class PresenterValueListener {
    public abstract void onValueChanged(String item, String value);
}
