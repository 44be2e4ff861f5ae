/*
 * Callback contract for registry events about one watched element key.
 */
package app.documents.elements;

public interface ConditionListener {
    void onElementRemoved(Element element);

    void onElementChanged(Element element, Object value);
}
