/*
 * Defines the per-entry element set for line items as a singleton DocumentDefinition keyed by
 * DocumentType.RepeatItem, with its third info argument false, as for the photo item type. The
 * list gives each item's name, description, quantity, rate and taxable flag, followed by subtotal,
 * tax and total elements in plain, with-markup and with-markup-and-discount forms.
 */
package app.documents.types;

import document.DocumentDefinition;
import app.document.definition.DocumentDefinitionInfo;
import app.documents.DocumentType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class LineItemDocumentType implements DocumentDefinition {

    private LineItemDocumentType() {}

    public static final LineItemDocumentType instance = new LineItemDocumentType();

    private static final DocumentDefinitionInfo info = new DocumentDefinitionInfo(
            DocumentType.RepeatItem.INSTANCE.getValue(),
            "Line Item",
            false,
            null,
            null
    );

    /**
     * Subtotal and tax each come in three forms, while total comes in two: plain and with markup.
     */
    private static final List<ElementDefinitionInstance> items = CollectionsKt.listOf(
            ElementDefinitionInstance.Companion.getItemName(),
            ElementDefinitionInstance.Companion.getItemDescription(),
            ElementDefinitionInstance.Companion.getItemQuantity(),
            ElementDefinitionInstance.Companion.getItemRate(),
            ElementDefinitionInstance.Companion.getItemRateWithMarkup(),
            ElementDefinitionInstance.Companion.getItemTaxable(),
            ElementDefinitionInstance.Companion.getItemSubtotal(),
            ElementDefinitionInstance.Companion.getItemSubtotalWithMarkup(),
            ElementDefinitionInstance.Companion.getItemSubtotalWithMarkupAndDiscount(),
            ElementDefinitionInstance.Companion.getItemTax(),
            ElementDefinitionInstance.Companion.getItemTaxWithMarkup(),
            ElementDefinitionInstance.Companion.getItemTaxWithMarkupAndDiscount(),
            ElementDefinitionInstance.Companion.getItemTotal(),
            ElementDefinitionInstance.Companion.getItemTotalWithMarkup()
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
