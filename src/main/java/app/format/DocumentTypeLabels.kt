package app.format

import app.common.CurrencyFormatter
import app.contract.LocalizedStrings
import app.contract.StringFormatter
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

    /** The type with its number, e.g. "Invoice 12"; without a number the type alone (the lists' search and titles). */
    fun formatLabelWithAmount(type: DocumentType?, localizer: LocalizedStrings, amount: Double?): String {
        val typeLabel = when (type) {
            DocumentType.Estimate -> localizer.estimateTypeLabel()
            DocumentType.Invoice -> localizer.invoiceTypeLabel()
            DocumentType.RepeatItem -> localizer.lineItemsTypeLabel()
            DocumentType.RepeatPhoto -> localizer.photoItemsTypeLabel()
            null -> localizer.documentTypeLabel()
        }
        val number = amount ?: return typeLabel
        return StringFormatter.format(localizer.documentNumberFormat(), typeLabel, CurrencyFormatter.formatWholeNumber(number))
    }
}
