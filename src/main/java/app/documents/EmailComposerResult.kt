/*
 * Data for composing a document email, produced by the document's createSummary for the preview;
 * only the report PDF filename is required.
 */
package app.documents

import teams.info.EmailSignatureItemData

data class EmailComposerResult(
    val emailSignatureItemData: EmailSignatureItemData?,
    val clientEmailAddress: String?,
    val reportPdfFilename: String,
    val businessEmail: String?,
    val documentType: DocumentType?,
    val documentNumber: Double?,
    val documentTotal: Double?,
    val businessName: String?,
    val clientName: String?,
    val clientAddress: String?,
)
