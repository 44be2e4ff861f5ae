/*
 * Maps document type keys, including their V2 to V4 prefixed variants, to one of four shared
 * document definitions, and rejects any key it does not list.
 */
package app.document

import app.documents.types.EstimateDocumentType.instance as EstimateDocumentType
import app.documents.types.InvoiceDocumentType.instance as InvoiceDocumentType
import app.documents.types.LineItemDocumentType.instance as LineItemDocumentType
import app.documents.types.PhotoItemDocumentType.instance as PhotoItemDocumentType
import document.DocumentDefinition

class DocumentTypeResolver {
    /**
     * Matching is exact and case-sensitive: "V3_estimateGeneric" yields the estimate definition,
     * while "v3_estimateGeneric" or null throws IllegalArgumentException.
     */
    fun resolveDocumentType(type: String?): DocumentDefinition {
        // Repeat sections resolve by content rather than by parent document. Items-repeat keys and
        // job repeats give the line item definition, and only the V4 photos-repeat keys give the
        // photo item definition. Every key that maps to a definition gets back the same shared
        // instance.
        return when (type) {
            //Estimates
            "estimateGeneric" -> EstimateDocumentType
            "V4_estimateGeneric" -> EstimateDocumentType
            "V3_estimateGeneric" -> EstimateDocumentType
            "V2_estimateGeneric" -> EstimateDocumentType

            "V4_estimateGenericItemsRepeat" -> LineItemDocumentType
            "V3_estimateGenericItemsRepeat" -> LineItemDocumentType
            "V2_estimateGenericItemsRepeat" -> LineItemDocumentType


            "V4_estimateGenericPhotosRepeat" -> PhotoItemDocumentType


            //Invoices
            "invoiceGeneric" -> InvoiceDocumentType
            "contract_and_invoice" -> InvoiceDocumentType
            "V2_contract_and_invoice" -> InvoiceDocumentType
            "V4_invoiceGeneric" -> InvoiceDocumentType
            "V3_invoiceGeneric" -> InvoiceDocumentType
            "V2_invoiceGeneric" -> InvoiceDocumentType


            "V2_invoiceGenericItemsRepeat" -> LineItemDocumentType
            "invoiceGenericItemsRepeat" -> LineItemDocumentType
            "V4_invoiceGenericItemsRepeat" -> LineItemDocumentType
            "V3_invoiceGenericItemsRepeat" -> LineItemDocumentType


            "V4_invoiceGenericPhotosRepeat" -> PhotoItemDocumentType


            //Others
            "jobRepeat" -> LineItemDocumentType
            "V2_jobRepeat" -> LineItemDocumentType

            else -> throw IllegalArgumentException("Invalid document definition key: $type")
        }
    }

    companion object
}
