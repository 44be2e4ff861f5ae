package app.format

import app.common.CurrencyFormatter
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.documents.EmailComposerResult
import app.form.DocumentTemplateFiller
import app.viewdata3.EmailComposeViewData

/**
 * The preview's email draft for a document: to the client, from the business, with the subject and
 * message of the business's email signature for the document's type (its placeholders filled by
 * DocumentTemplateFiller with the document's number, business, amount due and client), or the locale's own.
 */
object EmailComposer {
    fun composeEmail(composer: EmailComposerResult, localeTag: String, teamLocale: String, currency: String): EmailComposeViewData? {
        val strings = LocalizedStrings.fromLocale(localeTag)
        val document = DocumentTypeLabels.formatLabelWithAmount(composer.documentType, strings, composer.documentNumber)
        val business = composer.businessName ?: ""
        val total = composer.documentTotal?.let { CurrencyFormatter.formatCurrency(it, teamLocale, currency) }
        val described = if (total != null) "$document ($total)" else document
        val number = composer.documentNumber?.let { CurrencyFormatter.formatWholeNumber(it) }
        val filled = { template: String -> DocumentTemplateFiller(strings).fillTemplateFields(template, number, composer.businessName, total, composer.clientName, composer.clientAddress) }
        return EmailComposeViewData(
            reportPdfFilename = composer.reportPdfFilename,
            fromEmailAddress = composer.businessEmail,
            toEmailAddress = composer.clientEmailAddress,
            subject = composer.emailSignatureItemData?.subject?.let(filled)
                ?: StringFormatter.format(strings.documentEmailSubjectFormat(), document, business),
            message = composer.emailSignatureItemData?.body?.let(filled)
                ?: StringFormatter.format(strings.documentEmailMessageFormat(), composer.clientName ?: "", described, business),
        )
    }
}
