/*
 * Defines the per-entry element set for photo items as a singleton DocumentDefinition keyed by
 * DocumentType.RepeatPhoto. It holds only a photo file element and a comment element, and its
 * third info argument is false, as for line items.
 */
package app.documents.types;

import document.DocumentDefinition;
import app.document.definition.DocumentDefinitionInfo;
import app.documents.DocumentType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PhotoItemDocumentType implements DocumentDefinition {

    private PhotoItemDocumentType() {}

    /**
     * As in the other types, the instance is built before info and items, so the constructor must
     * leave them alone.
     */
    public static final PhotoItemDocumentType instance = new PhotoItemDocumentType();

    private static final DocumentDefinitionInfo info = new DocumentDefinitionInfo(
            DocumentType.RepeatPhoto.INSTANCE.getValue(),
            "Photo Item",
            false,
            null,
            null
    );

    private static final List<ElementDefinitionInstance> items = CollectionsKt.listOf(
            ElementDefinitionInstance.Companion.getPhotoFile(),
            ElementDefinitionInstance.Companion.getPhotoComment()
    );

    @Override
    public List<ElementDefinitionInstance> getItems() {
        return items;
    }

    @Override
    public DocumentDefinitionInfo getInfo() {
        return info;
    }
}
