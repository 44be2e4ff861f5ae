/*
 * Defines the estimate document as a singleton DocumentDefinition: a fixed info record keyed by
 * DocumentType.Estimate and an ordered list of element definitions in client, project, estimate
 * details, line items, summary totals, photos, notes, contract and sign-off sections. The list
 * matches InvoiceDocumentType's, except that the details section uses the estimate-number element
 * in place of the invoice-number one.
 */
package app.documents.types;

import document.DocumentDefinition;
import app.document.definition.DocumentDefinitionInfo;
import app.documents.DocumentType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EstimateDocumentType implements DocumentDefinition {

    private EstimateDocumentType() {}

    /**
     * Static fields initialize in textual order, so this instance exists before info and items are
     * set. The getters read those fields only when called, after class setup, but the constructor
     * must not touch them.
     */
    public static final EstimateDocumentType instance = new EstimateDocumentType();

    /**
     * The third argument is true here and for invoices, but false for the line-item and photo-item
     * types.
     */
    private static final DocumentDefinitionInfo info = new DocumentDefinitionInfo(
            DocumentType.Estimate.INSTANCE.getValue(),
            "Estimate",
            true,
            null,
            null
    );

    /**
     * Each group element is followed by the elements under it; getItems returns this same list
     * object on every call, in this order.
     */
    private static final List<ElementDefinitionInstance> items = CollectionsKt.listOf(
            ElementDefinitionInstance.Companion.getClientInfoGroup(),
            ElementDefinitionInstance.Companion.getClient(),

            ElementDefinitionInstance.Companion.getProjectInfoGroup(),
            ElementDefinitionInstance.Companion.getProject(),
            ElementDefinitionInstance.Companion.getIncludeProjectName(),

            ElementDefinitionInstance.Companion.getInvoiceInfoGroup(),
            ElementDefinitionInstance.Companion.getInvoiceDate(),
            ElementDefinitionInstance.Companion.getInvoiceEstimateNumber(),
            ElementDefinitionInstance.Companion.getInvoiceTax(),

            ElementDefinitionInstance.Companion.getInvoiceItemsGroup(),
            ElementDefinitionInstance.Companion.getInvoiceItemsRepeat(),

            ElementDefinitionInstance.Companion.getHideSubtotalColumn(),

            ElementDefinitionInstance.Companion.getSummaryItemSubtotal(),
            ElementDefinitionInstance.Companion.getSummaryItemSubtotalWithMarkup(),
            ElementDefinitionInstance.Companion.getMarkup(),
            ElementDefinitionInstance.Companion.getMarkupUnit(),
            ElementDefinitionInstance.Companion.getMarkupAmount(),
            ElementDefinitionInstance.Companion.getSummaryMarkupTotal(),
            ElementDefinitionInstance.Companion.getDiscount(),
            ElementDefinitionInstance.Companion.getDiscountUnit(),
            ElementDefinitionInstance.Companion.getDiscountAmount(),
            ElementDefinitionInstance.Companion.getSummaryDiscountTotal(),
            ElementDefinitionInstance.Companion.getSummaryTaxSubtotal(),
            ElementDefinitionInstance.Companion.getSummaryInvoiceTotal(),

            ElementDefinitionInstance.Companion.getInvoicePhotoGroup(),
            ElementDefinitionInstance.Companion.getInvoicePhotoRepeat(),

            ElementDefinitionInstance.Companion.getInvoiceNotesGroup(),
            ElementDefinitionInstance.Companion.getInvoiceNotes(),

            ElementDefinitionInstance.Companion.getInvoiceContractGroup(),
            ElementDefinitionInstance.Companion.getInvoiceContract(),

            ElementDefinitionInstance.Companion.getSignoffGroup(),

            ElementDefinitionInstance.Companion.getIncludeClientSignature(),
            ElementDefinitionInstance.Companion.getSignoffDate(),
            ElementDefinitionInstance.Companion.getSignoffSignature()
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
