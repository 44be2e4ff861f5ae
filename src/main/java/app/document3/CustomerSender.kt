package app.document3

import app.common.DateUtils
import app.data.DataStore
import app.data.DbPath
import app.document.mapping.DocumentModelMapper
import app.eltatec.WorkflowCreatedEvent
import documentlist.DocumentListItemData
import app.documentstatus.StatusType
import app.documents.SurveyDocument
import app.element.RepeatElement
import app.format.DocumentFileNames
import app.inputdata.WorkflowInputData
import app.workflow.WorkflowClientData
import app.workflow.WorkflowData as WorkflowData2

class CustomerSender(private val collectionStore: DataStore) {
    private val uploadQueue = DocumentModelMapper()

    /**
     * Current document key first, if set, then every repeat element's document keys in element
     * order; duplicates are kept.
     */
    private fun collectItemIds(document: SurveyDocument) =
        mutableListOf<String>()
            .apply {
                // Collect document, if exists
                document.currentDocumentKey?.let { add(it) }

                // Collect repeat elements
                document.elements
                    .filterIsInstance<RepeatElement>()
                    .map { it.documents.values.map { it.documentKey } }
                    .forEach { this += it }
            }

    private fun buildMessage(
        document: SurveyDocument,
        inputData: WorkflowInputData,
    ) = WorkflowClientData(
        downloadUrlPath = document.documentKey,
        fileName = DocumentFileNames.documentFileName(document),
        emailTo = inputData.emailTo,
        emailSubject = inputData.emailSubject,
        emailMessage = inputData.emailMessage,
        subject = DocumentFileNames.documentTitle(document),
        sendCopyToCompanyEmail = inputData.sendCopyToCompanyEmail,
    )

    suspend fun sendToCustomer(
        createdBy: String,
        document: SurveyDocument,
        inputData: WorkflowInputData,
    ): WorkflowCreatedEvent? {
        val reportData = uploadQueue.buildDocument(document)

        // The same id keys the workflow, the document's workflow link and the list items'
        // workflowCreated field.
        val databaseId = collectionStore.databaseId
        // nowIso is read again for workflowStateModified, so the two timestamps may differ
        // slightly.
        val createdDate = DateUtils.nowIso()

        val clientData = buildMessage(
            document = document,
            inputData = inputData,
        )

        val workflow = WorkflowData2(
            templateName = "send_to_customer",
            state = 0L,
            createdDate = createdDate,
            createdBy = createdBy,
            statusName = "Send to Customer",
            clientData = clientData,
            reportData = reportData,
        )

        val uploadQueued = WorkflowCreatedEvent(
            collectionStore = databaseId,
            documentKey = document.documentKey,
            itemIds = collectItemIds(document),
            options = document.collectAllOptions()
        )

        val workflowListItem = DocumentListItemData(
            workflowCreated = databaseId,
            emailAddress = null,
            workflowState = StatusType.CLIENT_UPLOAD_IN_PROGRESS.label,
            workflowStateModified = DateUtils.nowIso(),
        )

        // Used as the set mask for both the team and the user list entries, so they are written
        // alike.
        val clearWorkflowState = DocumentListItemData(
            emailAddress = "",
        )

        // All writes go into one batch and are committed together by the single commit call.
        val uploaded = collectionStore.createBatch()
            .addSet(
                path = DbPath.Workflow(
                    document.teamKey,
                    databaseId
                ),
                data = workflow,
                setMask = null,
            )
            .addSet(
                path = DbPath.DocumentInfoWorkflow(
                    document.teamKey,
                    document.documentKey,
                    databaseId,
                ),
                data = true,
                setMask = null,
            )
            .addSet(
                path = DbPath.DocumentsListAllItem(document.teamKey, document.documentKey),
                data = workflowListItem,
                setMask = clearWorkflowState,
            )
            .apply {
                val userKey = document.documentHolder.userKey
                // Without a holder user key only the team-wide list entry is written.
                if (userKey != null) {
                    addSet(
                        path = DbPath.DocumentsListItem(
                            teamKey = document.teamKey,
                            userKey = userKey,
                            documentKey = document.documentKey,
                        ),
                        data = workflowListItem,
                        setMask = clearWorkflowState,
                    )
                }
            }
            .commit()


        // commit returns a Boolean; the event is returned only when it is true, otherwise the
        // result is null.
        return uploaded
            .takeIf { it }
            ?.let { uploadQueued }
    }

    companion object
}
