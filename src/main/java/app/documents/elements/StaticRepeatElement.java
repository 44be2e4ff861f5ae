/*
 * Element with no rows to wait for: it starts in its constructor and always reports itself active.
 */
package app.documents.elements;

import app.documents.sync.DocumentSession;

import com.allator.probuild.app.model.documents.elements.ElementDefinition;

public class StaticRepeatElement extends Element {

    StaticRepeatElement(final DocumentSession documentSession, final ElementDefinition definition) {
        super(documentSession, definition);
        start();
    }

    @Override
    public boolean computeActive() {
        return true;
    }

}
