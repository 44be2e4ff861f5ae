package app.format

import app.common.CurrencyFormatter
import app.common.DateUtils
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.documents.DocumentListItemResult
import app.documents.DocumentType

/**
 * The texts of a document's summary row (a post's attached estimate or invoice).
 */
object RecordFormatter {
    /** The document type with its number, e.g. "Invoice 12"; without a number the type alone. */
    fun formatTypeLabel(record: DocumentListItemResult, strings: LocalizedStrings): String {
        val typeLabel = when (record.type) {
            DocumentType.Estimate -> strings.estimateTypeLabel()
            DocumentType.Invoice -> strings.invoiceTypeLabel()
            DocumentType.RepeatItem -> strings.lineItemsTypeLabel()
            DocumentType.RepeatPhoto -> strings.photoItemsTypeLabel()
            null -> strings.documentTypeLabel()
        }
        val number = record.number ?: return typeLabel
        return StringFormatter.format(strings.documentNumberFormat(), typeLabel, CurrencyFormatter.formatWholeNumber(number))
    }

    /** The creation date in the medium style; null while the document has none. */
    fun formatDate(record: DocumentListItemResult, localeTag: String, timeZone: String): String? =
        record.createdAt?.let { DateUtils.formatDateMedium(it, localeTag, timeZone) }

    /** The total in the team currency; empty while the document has no total. */
    fun formatTotalAmount(record: DocumentListItemResult, localeTag: String, currency: String): String =
        record.total?.let { CurrencyFormatter.formatCurrency(it, localeTag, currency) } ?: ""
}
