package com.allator.probuild.app.model.documents.elements;

import com.allator.probuild.app.data.documents.definitions.Definition;

/**
 * One element definition of a form section, as ElementDefinitionLoader builds it from the stored
 * definitions: the section's key, the element's own key and the stored Definition.
 */
public class ElementDefinition {

    private final String sectionKey;
    private final String elementKey;
    private final Definition definition;

    public ElementDefinition(String sectionKey, String elementKey, Definition definition) {
        this.sectionKey = sectionKey;
        this.elementKey = elementKey;
        this.definition = definition;
    }

    public String getSectionKey() {
        return sectionKey;
    }

    public String getElementKey() {
        return elementKey;
    }

    public Definition getDefinition() {
        return definition;
    }
}
