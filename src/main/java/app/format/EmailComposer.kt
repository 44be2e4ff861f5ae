package app.format

import app.common.CurrencyFormatter
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.documents.EmailComposerResult
import app.viewdata3.EmailComposeViewData

/**
 * The preview's email draft for a document: to the client, from the business, with the subject and
 * message of the business's email signature for the document's type, or the locale's own.
 */
object EmailComposer {
    fun composeEmail(composer: EmailComposerResult, localeTag: String, teamLocale: String, currency: String): EmailComposeViewData? {
        val strings = LocalizedStrings.fromLocale(localeTag)
        val document = DocumentTypeLabels.formatLabelWithAmount(composer.documentType, strings, composer.documentNumber)
        val business = composer.businessName ?: ""
        val total = composer.documentTotal?.let { CurrencyFormatter.formatCurrency(it, teamLocale, currency) }
        val described = if (total != null) "$document ($total)" else document
        return EmailComposeViewData(
            reportPdfFilename = composer.reportPdfFilename,
            fromEmailAddress = composer.businessEmail,
            toEmailAddress = composer.clientEmailAddress,
            subject = composer.emailSignatureItemData?.subject
                ?: StringFormatter.format(strings.documentEmailSubjectFormat(), document, business),
            message = composer.emailSignatureItemData?.body
                ?: StringFormatter.format(strings.documentEmailMessageFormat(), composer.clientName ?: "", described, business),
        )
    }
}
