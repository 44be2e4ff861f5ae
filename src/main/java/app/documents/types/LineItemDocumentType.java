package app.documents.types;

import document.DocumentDefinition;
import definition.DocumentDefinitionInfo;
import app.documents.DocumentType;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Singleton definition of one line item under DocumentType.RepeatItem.
 */
public final class LineItemDocumentType implements DocumentDefinition {

    private LineItemDocumentType() {}

    /**
     * Created before info and items are initialised, so the constructor must not read them.
     */
    public static final LineItemDocumentType instance = new LineItemDocumentType();

    /**
     * Passes false where the estimate and invoice types pass true.
     */
    private static final DocumentDefinitionInfo info = new DocumentDefinitionInfo(
            DocumentType.RepeatItem.instance.getValue(),
            "Line Item",
            false,
            null,
            null,
            24,
            null
    );

    /**
     * Rate, subtotal, tax and total each appear as variants: base, with markup, and for subtotal
     * and tax with markup and discount.
     */
    private static final List<ElementDefinition> items = CollectionsKt.listOf(
            ElementDefinition.Companion.getItemName(),
            ElementDefinition.Companion.getItemDescription(),
            ElementDefinition.Companion.getItemQuantity(),
            ElementDefinition.Companion.getItemRate(),
            ElementDefinition.Companion.getItemRateWithMarkup(),
            ElementDefinition.Companion.getItemTaxable(),
            ElementDefinition.Companion.getItemSubtotal(),
            ElementDefinition.Companion.getItemSubtotalWithMarkup(),
            ElementDefinition.Companion.getItemSubtotalWithMarkupAndDiscount(),
            ElementDefinition.Companion.getItemTax(),
            ElementDefinition.Companion.getItemTaxWithMarkup(),
            ElementDefinition.Companion.getItemTaxWithMarkupAndDiscount(),
            ElementDefinition.Companion.getItemTotal(),
            ElementDefinition.Companion.getItemTotalWithMarkup()
    );

    @Override
    public List<ElementDefinition> getItems() {
        return items;
    }

    @Override
    public DocumentDefinitionInfo getInfo() {
        return info;
    }
}
