/*
 * Fills a text template by swapping fixed placeholders for strings. fillTemplate inserts a
 * localized title and fixed localized labels, while fillTemplateFields inserts values from the
 * caller. In both methods a null becomes an empty string.
 */
package app.form

import app.welvanex.DocumentPlaceholder
import app.documents.types.EstimateDocumentType
import app.documents.types.InvoiceDocumentType
import app.contract.LocalizedStrings

class DocumentTemplateFiller(
    private val localizedStrings: LocalizedStrings
) {
    /**
     * Matches the type string against the estimate and invoice types; any other type gives null,
     * which fillTemplate turns into an empty string.
     */
    private fun resolveDocumentTitle(documentType: String): String? {
        return if (documentType == EstimateDocumentType.instance.info.type) {
            localizedStrings.estimateTitle()
        } else if (documentType == InvoiceDocumentType.instance.info.type) {
            localizedStrings.invoiceTitle()
        } else {
            null
        }
    }

    fun fillTemplate(
        template: String,
        documentType: String,
        businessName: String?
    ): String {
        // The document number placeholder receives the title, not a number, and the amount and
        // client placeholders receive labels. Replacements run in order, so placeholder text
        // inside an earlier value is itself replaced by a later step.
        return template
            .replace(DocumentPlaceholder.DOCUMENT_NUMBER.placeholder, resolveDocumentTitle(documentType) ?: "")
            .replace(DocumentPlaceholder.BUSINESS_NAME.placeholder, businessName ?: "")
            .replace(DocumentPlaceholder.AMOUNT_DUE.placeholder, localizedStrings.amountDueLabel())
            .replace(DocumentPlaceholder.CLIENT_NAME.placeholder, localizedStrings.clientNameLabel())
            .replace(
                DocumentPlaceholder.CLIENT_ADDRESS.placeholder,
                localizedStrings.clientAddressLabel()
            )
    }

    fun fillTemplateFields(
        template: String,
        documentNumber: String?,
        businessName: String?,
        amountDue: String?,
        clientName: String?,
        clientAddress: String?
    ): String {
        return template
            .replace(DocumentPlaceholder.DOCUMENT_NUMBER.placeholder, documentNumber ?: "")
            .replace(DocumentPlaceholder.BUSINESS_NAME.placeholder, businessName.orEmpty())
            .replace(DocumentPlaceholder.AMOUNT_DUE.placeholder, amountDue.orEmpty())
            .replace(DocumentPlaceholder.CLIENT_NAME.placeholder, clientName.orEmpty())
            .replace(DocumentPlaceholder.CLIENT_ADDRESS.placeholder, clientAddress.orEmpty())
    }
}
