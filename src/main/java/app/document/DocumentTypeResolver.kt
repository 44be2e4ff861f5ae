package app.document

import app.documents.types.EstimateDocumentType
import document.DocumentDefinition
import app.documents.types.InvoiceDocumentType
import app.documents.types.LineItemDocumentType
import app.documents.types.PhotoItemDocumentType

class DocumentTypeResolver {
    /**
     * Matching is exact and case-sensitive. A null or unlisted key throws
     * IllegalArgumentException; there is no default type.
     */
    fun resolveDocumentType(type: String?): DocumentDefinition {
        // A V2_, V3_ or V4_ prefix does not change the type. Keys ending in ItemsRepeat, plus
        // jobRepeat, give LineItemDocumentType, and PhotosRepeat gives PhotoItemDocumentType.
        return when (type) {
            //Estimates
            "estimateGeneric" -> EstimateDocumentType.instance
            "V4_estimateGeneric" -> EstimateDocumentType.instance
            "V3_estimateGeneric" -> EstimateDocumentType.instance
            "V2_estimateGeneric" -> EstimateDocumentType.instance

            "V4_estimateGenericItemsRepeat" -> LineItemDocumentType.instance
            "V3_estimateGenericItemsRepeat" -> LineItemDocumentType.instance
            "V2_estimateGenericItemsRepeat" -> LineItemDocumentType.instance


            "V4_estimateGenericPhotosRepeat" -> PhotoItemDocumentType.instance


            //Invoices
            "invoiceGeneric" -> InvoiceDocumentType.instance
            "contract_and_invoice" -> InvoiceDocumentType.instance
            "V2_contract_and_invoice" -> InvoiceDocumentType.instance
            "V4_invoiceGeneric" -> InvoiceDocumentType.instance
            "V3_invoiceGeneric" -> InvoiceDocumentType.instance
            "V2_invoiceGeneric" -> InvoiceDocumentType.instance


            "V2_invoiceGenericItemsRepeat" -> LineItemDocumentType.instance
            "invoiceGenericItemsRepeat" -> LineItemDocumentType.instance
            "V4_invoiceGenericItemsRepeat" -> LineItemDocumentType.instance
            "V3_invoiceGenericItemsRepeat" -> LineItemDocumentType.instance


            "V4_invoiceGenericPhotosRepeat" -> PhotoItemDocumentType.instance


            //Others
            "jobRepeat" -> LineItemDocumentType.instance
            "V2_jobRepeat" -> LineItemDocumentType.instance

            else -> throw IllegalArgumentException("Invalid document definition key: $type")
        }
    }

    companion object
}
