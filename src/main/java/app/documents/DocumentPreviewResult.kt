/*
 * Immutable preview snapshot that DocumentPreviewController rebuilds after document changes.
 * fileSummaries maps each option to its loaded file, and the nullable fields carry whatever the
 * document returns, including null.
 */
package app.documents

import app.files.FileSummary
import app.documentstatus.DocumentStatus
import app.payment.PaymentStatus
import app.reports.DocumentReportData

data class DocumentPreviewResult(
    val documentKey: String,
    val canEditEstimatesAndInvoices: Boolean,
    val pdfFilename: String,
    val documentReportData: DocumentReportData,

    val fileSummaries: Map<String, FileSummary>,

    val isReportReady: Boolean,
    val documentNumber: Double?,
    val total: Double?,
    val documentType: DocumentType?,
    val sendStatus: DocumentStatus?,
    val paymentStatus: PaymentStatus?,
    val deleteState: SurveyDocument.DeletionState?,
    val emailComposer: EmailComposerResult,
)
