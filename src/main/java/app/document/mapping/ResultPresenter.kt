/*
 * Turns a document info preview result and a localized state into the view data for a preview
 * screen, with a client and project header and a history list. createView casts its untyped inputs
 * and passes them to buildResult. buildResult calls buildItems once per workflow and then adds a
 * fixed "created" entry. buildItems maps each send status to one history row, and adds e-mail
 * details only for sent or sending statuses when a report file exists. All dates go through
 * formatValue, which uses the context's locale, locale tag and time zone.
 */
package app.document.mapping

import app.common.DateUtils
import app.documents.DocumentInfoPreviewResult
import app.documents.DocumentInfoPreviewWorkflow
import app.documentstatus.DocumentStatus
import app.instance.view.CachedViewProvider
import localize.LocalizedState
import app.model3.TextWithFallbackData
import app.observable.ObservableValue
import app.ui.summary.formatDateSpan
import app.viewdata2.DocumentInfoPreviewHistoryItemViewData
import app.viewdata2.DocumentInfoPreviewViewData
import app.viewdata3.EmailComposeViewData

class ResultPresenter(
    private val localizedContextResult: ObservableValue<*>
) : CachedViewProvider<Any?, Any?, Any>(localizedContextResult) {

    override fun createView(context: Any?, result: Any?): Any {
        // The `as` casts throw ClassCastException if the base class ever passes a context or
        // result of another type.
        return buildResult(context as LocalizedState, result as DocumentInfoPreviewResult)
    }

    private fun formatValue(value: String, context: LocalizedState): String {
        return DateUtils.formatDateSpan(context.locale, value, context.localeTag, context.timeZone)
    }

    private fun buildItems(
        workflow: DocumentInfoPreviewWorkflow,
        context: LocalizedState,
        businessEmail: String?,
        canEdit: Boolean
    ): List<DocumentInfoPreviewHistoryItemViewData> {
        val strings = context.locale
        val list = ArrayList<DocumentInfoPreviewHistoryItemViewData>()
        // Makes exactly one row per status, keeping the order of sendStatusList.
        for (status in workflow.sendStatusList) {
            val reportFilename = workflow.reportFilename
            // E-mail details are only offered for sent or sending statuses with a report file
            val emailCompose = if ((status !is DocumentStatus.EmailSendFailed
                && status !is DocumentStatus.EmailSendNoResponse
                && status !is DocumentStatus.EmailSent
                && status !is DocumentStatus.ServerSending) || reportFilename == null) {
                null
            } else {
                EmailComposeViewData(reportFilename, businessEmail, workflow.toEmailAddress, workflow.emailSubject, workflow.emailMessage)
            }
            // Joins the workflow key and the status class name, so workflow "w1" with an EmailSent
            // status gives the key "w1_EmailSent".
            val key = workflow.workflowKey + "_" + status::class.simpleName
            // This when is used as a value and has no else branch, so it must cover every
            // DocumentStatus subtype; a new subtype needs a branch here.
            val label = when (status) {
                is DocumentStatus.EmailSigned -> strings.emailSignedLabel()
                is DocumentStatus.EmailOpened -> strings.emailOpenedLabel()
                is DocumentStatus.EmailDelivered -> strings.emailDeliveredLabel()
                is DocumentStatus.EmailDropped -> strings.emailDroppedLabel()
                is DocumentStatus.EmailSendFailed -> strings.emailSendFailedLabel()
                is DocumentStatus.EmailSendNoResponse -> strings.emailSendNoResponseLabel()
                is DocumentStatus.EmailSent -> strings.emailSentLabel()
                is DocumentStatus.ServerSending -> strings.serverSendingLabel()
                is DocumentStatus.ServerCreatePdfStuck -> strings.serverCreatePdfStuckLabel()
                is DocumentStatus.ServerCreatingPdf -> strings.serverCreatingPdfLabel()
                is DocumentStatus.ServerCreatePdfFailed -> strings.serverCreatePdfFailedLabel()
                is DocumentStatus.ServerCreatePdfQueued -> strings.serverCreatePdfQueuedLabel()
                is DocumentStatus.ClientUploading -> strings.clientUploadingLabel()
                is DocumentStatus.Unknown -> strings.unknownStatusLabel()
            }
            val date = formatValue(status.date, context)
            // Builds a multi-line block of localized "label: value" lines. trimIndent strips the
            // shared leading spaces, and the copy-to-sender line shows the localized yes or no.
            val details = if (emailCompose != null) {
                """
                        ${strings.emailFromLabel()}: $businessEmail
                        ${strings.emailToLabel()}: ${workflow.toEmailAddress}
                        ${strings.copyToSenderLabel()}: ${if (workflow.sendCopyToBusinessEmail) strings.yes() else strings.no()}
                        ${strings.emailSubjectLabel()}: ${workflow.emailSubject}
                        ${strings.messageLabel()}: ${workflow.emailMessage}
                    """.trimIndent()
            } else {
                null
            }
            // The filename, URL, workflow key and compose data are filled only when emailCompose
            // exists; the resend button text also needs canEdit.
            list.add(
                DocumentInfoPreviewHistoryItemViewData(
                    key,
                    label,
                    date,
                    details,
                    if (emailCompose != null) reportFilename else null,
                    if (emailCompose != null) workflow.reportUrl else null,
                    if (emailCompose != null && canEdit) strings.resendButtonText() else null,
                    if (emailCompose != null) workflow.workflowKey else null,
                    emailCompose
                )
            )
        }
        return list
    }

    protected fun buildResult(
        context: LocalizedState,
        result: DocumentInfoPreviewResult
    ): DocumentInfoPreviewViewData {
        val strings = context.locale
        val title = strings.infoPreviewTitle()
        val clientLabel = strings.clientLabel()
        val clientKey = result.clientKey
        val clientValue = TextWithFallbackData.fromTextOrFallback(result.clientName, strings.clientFallback())
        val projectLabel = strings.projectHeader()
        val projectValue = TextWithFallbackData.fromTextOrFallback(result.projectName, strings.projectFallback())
        val projectKey = result.projectKey
        val historyHeader = strings.historyHeader()
        val list = ArrayList<DocumentInfoPreviewHistoryItemViewData>()
        for (workflow in result.workflows) {
            // The same edit permission from the result applies to every workflow's rows.
            val canEdit = result.canEditEstimatesAndInvoices
            list.addAll(buildItems(workflow, context, result.businessEmail, canEdit))
        }
        return DocumentInfoPreviewViewData(
            title = title,
            clientLabel = clientLabel,
            clientName = clientValue,
            clientKey = clientKey,
            projectLabel = projectLabel,
            projectName = projectValue,
            projectKey = projectKey,
            historyHeader = historyHeader,
            history = list + listOf(
                DocumentInfoPreviewHistoryItemViewData(
                    viewKey = "created",
                    title = strings.createdAtHeader(),
                    date = formatValue(result.createdAt, context),
                    description = strings.createdByLabel() + ": " + result.createdByUserName
                )
            )
        )
    }
}
