package app.documents.elements;

import com.allator.probuild.app.model.documents.elements.ElementDefinition;

import app.documents.sync.DocumentSession;

/**
 * Element that applies no validation rule. It just returns true for valid
 */
public class ValidElement extends Element {
    ValidElement(DocumentSession documentSession, ElementDefinition elementDefinition) {
        super(documentSession, elementDefinition);
        // Started at construction, unlike AnswerElement, which starts only after an answer
        // snapshot arrives.
        start();
    }

    /**
     * Never blocks: this element always counts as active.
     */
    @Override
    public boolean computeActive() {
        return true;
    }
}
