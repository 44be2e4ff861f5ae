package app.documents.types;

import document.DocumentDefinition;
import definition.DocumentDefinitionInfo;
import app.documents.DocumentType;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Singleton definition of the Estimate document: fixed info plus an ordered element list.
 */
public final class EstimateDocumentType implements DocumentDefinition {

    private EstimateDocumentType() {}

    /**
     * Created before info and items are initialised, so the constructor must not read them.
     */
    public static final EstimateDocumentType instance = new EstimateDocumentType();

    /**
     * Passes true where the line and photo item types pass false.
     */
    private static final DocumentDefinitionInfo info = new DocumentDefinitionInfo(
            DocumentType.Estimate.instance.getValue(),
            "Estimate",
            true,
            null,
            null,
            24,
            null
    );

    /**
     * Matches InvoiceDocumentType except that the estimate number element replaces the invoice
     * number. Each group element precedes the fields it heads. getItems returns this same list to
     * every caller, so callers must not modify it.
     */
    private static final List<ElementDefinition> items = CollectionsKt.listOf(
            ElementDefinition.Companion.getClientInfoGroup(),
            ElementDefinition.Companion.getClient(),

            ElementDefinition.Companion.getProjectInfoGroup(),
            ElementDefinition.Companion.getProject(),
            ElementDefinition.Companion.getIncludeProjectName(),

            ElementDefinition.Companion.getInvoiceInfoGroup(),
            ElementDefinition.Companion.getInvoiceDate(),
            ElementDefinition.Companion.getInvoiceEstimateNumber(),
            ElementDefinition.Companion.getInvoiceTax(),

            ElementDefinition.Companion.getInvoiceItemsGroup(),
            ElementDefinition.Companion.getInvoiceItemsRepeat(),

            ElementDefinition.Companion.getHideSubtotalColumn(),

            ElementDefinition.Companion.getSummaryItemSubtotal(),
            ElementDefinition.Companion.getSummaryItemSubtotalWithMarkup(),
            ElementDefinition.Companion.getMarkup(),
            ElementDefinition.Companion.getMarkupUnit(),
            ElementDefinition.Companion.getMarkupAmount(),
            ElementDefinition.Companion.getSummaryMarkupTotal(),
            ElementDefinition.Companion.getDiscount(),
            ElementDefinition.Companion.getDiscountUnit(),
            ElementDefinition.Companion.getDiscountAmount(),
            ElementDefinition.Companion.getSummaryDiscountTotal(),
            ElementDefinition.Companion.getSummaryTaxSubtotal(),
            ElementDefinition.Companion.getSummaryInvoiceTotal(),

            ElementDefinition.Companion.getInvoicePhotoGroup(),
            ElementDefinition.Companion.getInvoicePhotoRepeat(),

            ElementDefinition.Companion.getInvoiceNotesGroup(),
            ElementDefinition.Companion.getInvoiceNotes(),

            ElementDefinition.Companion.getInvoiceContractGroup(),
            ElementDefinition.Companion.getInvoiceContract(),

            ElementDefinition.Companion.getSignoffGroup(),
            ElementDefinition.Companion.getSignoffDate(),
            ElementDefinition.Companion.getSignoffSignature()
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
