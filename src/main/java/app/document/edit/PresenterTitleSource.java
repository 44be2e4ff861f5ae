/*
 * Abstract source that supplies one title string on demand.
 */
package app.document.edit;

public abstract class PresenterTitleSource {
    public abstract String getTitle();
}
