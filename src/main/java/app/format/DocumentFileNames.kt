package app.format

import app.common.CurrencyFormatter
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.documents.SurveyDocument

/**
 * A document's title and the name of its PDF, in the team's locale.
 */
object DocumentFileNames {
    /** The document type with its number, e.g. "Invoice 12"; the type alone without a number; null while the type is unknown. */
    fun documentTitle(document: SurveyDocument): String? {
        val type = document.documentType ?: return null
        val localeTag = document.teamLocale.orEmpty()
        val typeLabel = DocumentTypeLabels.typeLabelFor(type, localeTag)
        val number = document.getDocumentNumberElement()?.numberValue ?: return typeLabel
        return StringFormatter.format(
            LocalizedStrings.fromLocale(localeTag).documentNumberFormat(),
            typeLabel,
            CurrencyFormatter.formatWholeNumber(number),
        )
    }

    /** The PDF's file name, the title with ".pdf", e.g. "Invoice 12.pdf"; "Document.pdf" while the type is unknown. */
    fun documentFileName(document: SurveyDocument): String {
        val title = documentTitle(document)
            ?: LocalizedStrings.fromLocale(document.teamLocale.orEmpty()).documentTypeLabel()
        return "$title.pdf"
    }
}
