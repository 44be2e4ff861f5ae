/*
 * Abstract source that supplies a title and a subtitle string on demand.
 */
package app.document.edit;

public abstract class PresenterTextSource {
    public abstract String getTitle();
    public abstract String getSubtitle();
}
