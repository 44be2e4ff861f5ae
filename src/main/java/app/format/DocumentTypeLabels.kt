package app.format

import app.contract.LocalizedStrings
import app.documents.DocumentType

/**
 * The name of a document type in a team locale, e.g. "Invoice".
 */
object DocumentTypeLabels {
    fun typeLabelFor(type: DocumentType, localeTag: String): String {
        val strings = LocalizedStrings.fromLocale(localeTag)
        return when (type) {
            DocumentType.Estimate -> strings.estimateTypeLabel()
            DocumentType.Invoice -> strings.invoiceTypeLabel()
            DocumentType.RepeatItem -> strings.lineItemsTypeLabel()
            DocumentType.RepeatPhoto -> strings.photoItemsTypeLabel()
        }
    }
}
