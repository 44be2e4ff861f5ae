/*
 * Builds the preview screen for one document from a localized state and a preview result. The
 * screen holds the report with rewritten paths, the title, payment and send status labels, the
 * edit button, the bottom action bar, the overflow menu, an optional delete dialog and the email
 * compose data. createView casts its two untyped inputs and hands them to buildDocumentResult,
 * which calls buildActions and buildPageInfo and puts their results together. pdfRenderer and
 * statusMapper are created once per mapper and reused on every call.
 */
package app.document.mapping

import app.format.ActivityLabels
import app.format.DocumentTypeLabels
import app.format.EmailComposer
import app.format.InvoiceStatusLabels
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.documents.DocumentPreviewResult
import app.documents.DocumentType
import app.documents.SurveyDocument
import app.document.edit.DocumentReportPaths
import app.files.FileSummary
import app.files.data.PathResolver
import app.instance.view.CachedViewProvider
import app.model3.ActionViewData
import app.model3.MenuViewData
import app.observable.ObservableValue
import app.viewdata2.DocumentPreviewActionButtonsViewData
import app.viewdata2.DocumentPreviewViewData
import app.viewdata3.EmailComposeViewData
import localize.LocalizedState

/**
 * copyEnabled gates the PRINT menu entry and shareEnabled gates the SHARE_PDF entry; each entry
 * also needs a non-null send status. pathTransformer is applied to the paths of each built report.
 */
class DocumentActionsMapper(
    localizedContextResult: ObservableValue<*>,
    private val copyEnabled: Boolean,
    private val shareEnabled: Boolean,
    private val pathTransformer: (String, String?, Boolean) -> String
) : CachedViewProvider<Any?, Any?, Any>(localizedContextResult) {
    private val pdfRenderer = DocumentReportPaths()
    private val statusMapper = SettingFactory()
    
    /**
     * The first argument must be a LocalizedState and the second a DocumentPreviewResult; any
     * other type throws ClassCastException.
     */
    override fun createView(observable1: Any?, observable2: Any?): Any? {
        return buildDocumentResult(observable1 as LocalizedState, observable2 as DocumentPreviewResult)
    }
    
    private fun buildDocumentResult(observable1: LocalizedState, observable2: DocumentPreviewResult): DocumentPreviewViewData {
        val localization = observable1.locale
        val result = observable2
        // File lookups are answered only from the result's fileSummaries map, so a path missing
        // from that map resolves to null.
        val report = BaseActivity(localization, observable2.documentReportData, object : PathResolver {
            override fun loadFile(path: String): FileSummary? {
                return observable2.fileSummaries[path]
            }
        }).build(observable2.pdfFilename)
        
        // The report built just above is passed through pathTransformer, so the view data never
        // carries the paths as they were first built.
        val reportPaths = pdfRenderer.rewritePaths(report, pathTransformer)
        
        val labelEntries = DocumentTypeLabels.formatLabelWithAmount(result.documentType, observable1.locale, result.documentNumber)
            
        val documentKey = observable2.documentKey
        // A label is produced only when a payment status is present; the boolean tells the label
        // code whether the document is an invoice.
        val paymentStatusLabel = observable2.paymentStatus?.let { paymentStatus ->
            InvoiceStatusLabels.statusLabel(paymentStatus, observable1.locale, observable2.documentType == DocumentType.Invoice)
        }
        val emailUpdateTemplate = ActivityLabels.activityLabel(observable2.sendStatus, localization, observable1.localeTag, observable1.timeZone)
        // The edit button text and the bottom action bar both depend on
        // canEditEstimatesAndInvoices, and both are null when it is false.
        val valueSubmitButtonText = if (observable2.canEditEstimatesAndInvoices) localization.editButtonText() else null
        
        val bottomActionBar = if (observable2.canEditEstimatesAndInvoices) {
            // Convert appears only for estimates and payments only for invoices, so an editable
            // estimate gets info, convert and send but no payments button.
            DocumentPreviewActionButtonsViewData(
                infoButtonText = localization.infoButtonText(),
                convertToInvoiceButtonText = if (observable2.documentType == DocumentType.Estimate) localization.convertToInvoiceButtonText() else null,
                paymentsButtonText = if (observable2.documentType == DocumentType.Invoice) localization.paymentsButtonText() else null,
                sendButtonText = localization.sendButtonText()
            )
        } else null
        
        val actions = buildActions(observable2, localization)
        
        // The dialog exists only while deletion is CONFIRMING, and it reuses the same document
        // label that serves as the screen title.
        val deleteConfirmationDialog = if (observable2.deleteState == SurveyDocument.DeletionState.CONFIRMING) {
            statusMapper.createSetting(localization, labelEntries)
        } else null
        
        val emailCompose = buildPageInfo(observable2, observable1)
        
        return DocumentPreviewViewData(
            title = labelEntries,
            documentKey = documentKey,
            report = reportPaths,
            paymentStatus = paymentStatusLabel,
            sendStatus = emailUpdateTemplate,
            editButtonText = valueSubmitButtonText,
            bottomActionBar = bottomActionBar,
            menu = actions,
            deleteConfirmationDialog = deleteConfirmationDialog,
            emailCompose = emailCompose
        )
    }
    
    private fun buildPageInfo(observable2: DocumentPreviewResult, observable1: LocalizedState): EmailComposeViewData? {
        val composer = observable2.emailComposer
        return EmailComposer.composeEmail(composer, observable1.localeTag, observable1.teamLocale, observable1.currency)
    }
    
    /**
     * The menu title is the document label formatted into actionsMenuTitleFormat, and the actions
     * are gathered through a lookup by key.
     */
    private fun buildActions(observable2: DocumentPreviewResult, localization: LocalizedStrings): MenuViewData {
        val labelEntries = DocumentTypeLabels.formatLabelWithAmount(observable2.documentType, localization, observable2.documentNumber)
            
        val actionsMenuTitle = StringFormatter.format(localization.actionsMenuTitleFormat(), labelEntries)
            
        val copyOption = if (observable2.canEditEstimatesAndInvoices) ActionViewData(
            actionKey = "COPY",
            actionIcon = "COPY",
            actionLabel = localization.copyLabel()
        ) else null
        
        // Printing and sharing need a send status, so an unsent document never offers either,
        // whatever the flags say.
        val printOption = if ((observable2.sendStatus != null) && copyEnabled) ActionViewData(
            actionKey = "PRINT",
            actionIcon = "PRINT",
            actionLabel = localization.printLabel()
        ) else null
        
        val shareOption = if ((observable2.sendStatus != null) && shareEnabled) ActionViewData(
            actionKey = "SHARE_PDF",
            actionIcon = "SHARE",
            actionLabel = localization.shareLabel()
        ) else null
        
        // The lookup maps each known key to its option or null; an unknown key also gives null.
        // DELETE is marked destructive.
        val actionsMenu = { identity: String ->
            when (identity) {
                "COPY" -> copyOption
                "PRINT" -> printOption
                "SHARE_PDF" -> shareOption
                "DELETE" -> if (observable2.canEditEstimatesAndInvoices) ActionViewData(
                    actionKey = "DELETE",
                    actionIcon = "DELETE",
                    actionLabel = localization.deleteLabel(),
                    isDestructive = true
                ) else null
                else -> null
            }
        }
        
        // The order is fixed as COPY, PRINT, SHARE_PDF, DELETE, and nulls are dropped. A user who
        // cannot edit and views an unsent document therefore gets an empty action list.
        val actions = arrayOf(
            actionsMenu("COPY"), 
            actionsMenu("PRINT"), 
            actionsMenu("SHARE_PDF"), 
            actionsMenu("DELETE")
        ).filterNotNull()
        
        return MenuViewData(title = actionsMenuTitle, actions = actions)
    }
}
