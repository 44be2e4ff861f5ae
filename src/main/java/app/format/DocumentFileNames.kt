package app.format

import app.common.CurrencyFormatter
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.documents.DocumentType
import app.documents.SurveyDocument

/**
 * The names a form document goes by: its title (the type with its number, e.g. "Invoice 12"), the
 * summary that names it once it is saved or changed, and the file name of its PDF.
 */
object DocumentFileNames {
    /**
     * The type label with the document number in the strings of [localeTag], e.g. "Invoice 12";
     * the type alone while the document has no number. Null while the document's type is unknown
     * (its definition has not loaded) or no locale is known yet.
     */
    fun documentTitle(document: SurveyDocument, localeTag: String? = document.teamLocale): String? {
        val type = document.documentType ?: return null
        val strings = LocalizedStrings.fromLocale(localeTag ?: return null)
        val typeLabel = when (type) {
            DocumentType.Estimate -> strings.estimateTypeLabel()
            DocumentType.Invoice -> strings.invoiceTypeLabel()
            DocumentType.RepeatItem -> strings.lineItemsTypeLabel()
            DocumentType.RepeatPhoto -> strings.photoItemsTypeLabel()
        }
        val number = document.getDocumentNumberElement()?.numberValue ?: return typeLabel
        return StringFormatter.format(strings.documentNumberFormat(), typeLabel, CurrencyFormatter.formatWholeNumber(number))
    }

    /**
     * The title followed by the client's name when a client is chosen, e.g. "Invoice 12 - ACME Ltd".
     * Null whenever the title is.
     */
    fun documentSummary(document: SurveyDocument, localeTag: String): String? {
        val title = documentTitle(document, localeTag) ?: return null
        val clientName = document.getClientElement()?.validationState?.name?.ifBlank { null } ?: return title
        return StringFormatter.format(LocalizedStrings.fromLocale(localeTag).documentSummaryFormat(), title, clientName)
    }

    /**
     * The PDF's file name: the title in the team's locale (the plain document label before it is
     * known) with ".pdf", characters that file systems refuse replaced by "_".
     */
    fun documentFileName(document: SurveyDocument): String {
        val title = documentTitle(document) ?: LocalizedStrings.fromLocale("").documentTypeLabel()
        return title.replace(Regex("[\\\\/:*?\"<>|]"), "_") + ".pdf"
    }
}
