/*
 * Loads a section's element definitions from the global elements path in the database. Each
 * child's map data becomes an ElementDefinition tagged with the section key and the child key. An
 * update to an existing child rebuilds the definition from scratch instead of merging it. Items
 * are ordered by comparing their Definitions.
 */
package app.documents.elements;

import app.database2.DatabasePaths;

import app.listeners.FirebasePagingArray;
import app.listeners.KeyedSnapshot;

import com.allator.probuild.app.data.documents.definitions.Definition;
import com.allator.probuild.app.model.documents.elements.ElementDefinition;
import com.allator.probuild.app.util.JsonUtils;

import java.util.Map;

public class ElementDefinitionLoader extends FirebasePagingArray {
    private final String sectionKey;

    public ElementDefinitionLoader(DatabasePaths paths, String sectionKey) {
        super(paths.globalElements(sectionKey).ref(), ElementDefinition.class);

        // save section key
        this.sectionKey = sectionKey;
    }


    @Override
    protected Object mergeValue(String key, Object existingValue, Object newData) {
        return reloadElement(key, (ElementDefinition) existingValue, newData);
    }

    @Override
    protected ElementDefinition createValue(String key, Object data) {
        // data must be a Map or the cast throws. JsonUtils.fromMap converts it into a Definition.
        final Definition definition = (Definition) JsonUtils.fromMap((Map) data, Definition.class);
        return new ElementDefinition(sectionKey, key, definition);
    }

    protected ElementDefinition reloadElement(String key, ElementDefinition build, Object newData) {
        // reload
        return createValue(key, newData);
    }

    @Override
    public int compareNonNull(KeyedSnapshot o1, KeyedSnapshot o2) {
        // Orders by Definition.compareTo, the same comparison Element.compareByDefinition uses.
        final ElementDefinition definition1 = (ElementDefinition) o1.getValue();
        final ElementDefinition definition2 = (ElementDefinition) o2.getValue();

        return definition1.getDefinition().compareTo(definition2.getDefinition());
    }
}
