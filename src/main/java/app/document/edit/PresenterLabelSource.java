/*
 * Abstract source that supplies one label string on demand.
 */
package app.document.edit;

public abstract class PresenterLabelSource {
    public abstract String getLabel();
}
