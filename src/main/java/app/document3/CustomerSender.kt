/*
 * Builds a "send to customer" workflow for a survey document and writes it in one database batch,
 * returning an event for the queued upload only when the batch commits. sendToCustomer maps the
 * document to report data and uses buildMessage to wrap the caller's email inputs as client data.
 * It then writes the workflow record, a link from the document to the workflow, and list-item
 * status entries under the document's team. collectItemIds supplies the document key plus the keys
 * of documents nested in repeat elements as dependents of the returned event.
 */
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
     * The document's own key comes first, then the keys of nested documents from each
     * RepeatElement in element order, with no de-duplication; for example, two repeat elements
     * holding 2 and 1 documents give 4 keys.
     */
    private fun collectItemIds(document: SurveyDocument) =
        mutableListOf<String>()
            .apply {
                // Collect document, if exists
                document.documentKey.let { add(it) }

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
        documentKey = document.documentKey,
        pdfFilename = DocumentFileNames.documentFileName(document),
        emailTo = inputData.emailTo,
        emailSubject = inputData.emailSubject,
        emailMessage = inputData.emailMessage,
        viewPdfLabel = DocumentFileNames.documentTitle(document),
        sendCopyToCompanyEmail = inputData.sendCopyToCompanyEmail,
    )

    internal suspend fun sendToCustomer(
        createdBy: String,
        document: SurveyDocument,
        inputData: WorkflowInputData,
    ): WorkflowCreatedEvent? {
        val reportData = uploadQueue.buildDocument(document)

        // Read once so that the workflow record, the link entry, both list items and the returned
        // event all share the same key.
        val databaseId = collectionStore.databaseId
        val createdDate = DateUtils.nowIso()

        val clientData = buildMessage(
            document = document,
            inputData = inputData,
        )

        val workflow = WorkflowData2(
            workflowDefinitionKey = "send_to_customer",
            protocolVersion = 0L,
            createdAt = createdDate,
            createdBy = createdBy,
            workflowName = "Send to Customer",
            data = clientData,
            reportData = reportData,
        )

        // Built before the commit but handed back only if the commit succeeds.
        val uploadQueued = WorkflowCreatedEvent(
            workflowKey = databaseId,
            eltaTecKey = document.documentKey,
            dependentEltaTecKeys = collectItemIds(document),
            dependentFilePaths = document.collectAllOptions()
        )

        // Marks the document as having a client upload in progress, stamped with a second current
        // timestamp taken separately from createdDate.
        val workflowListItem = DocumentListItemData(
            workflowKey = databaseId,
            sentEmailKey = null,
            sendStatus = StatusType.CLIENT_UPLOAD_IN_PROGRESS.label,
            sendStatusDate = DateUtils.nowIso(),
        )

        // Passed as the key argument to both list-item writes below.
        val clearWorkflowState = DocumentListItemData(
            sentEmailKey = "",
        )

        val uploaded = collectionStore.createBatch()
            .set(
                collectionRef = DbPath.Workflow(
                    document.teamKey,
                    databaseId
                ),
                value = workflow,
                key = null,
            )
            .set(
                collectionRef = DbPath.DocumentInfoWorkflow(
                    document.teamKey,
                    document.documentKey,
                    databaseId,
                ),
                value = true,
                key = null,
            )
            .set(
                collectionRef = DbPath.DocumentsListAllItem(document.teamKey, document.documentKey),
                value = workflowListItem,
                key = clearWorkflowState,
            )
            .apply {
                // The per-user list item is written only when the document records a creator;
                // otherwise only the team-wide list item is updated.
                val userKey = document.documentInfo.getCreatedBy()
                if (userKey != null) {
                    set(
                        collectionRef = DbPath.DocumentsListItem(
                            teamKey = document.teamKey,
                            userKey = userKey,
                            eltaTecKey = document.documentKey,
                        ),
                        value = workflowListItem,
                        key = clearWorkflowState,
                    )
                }
            }
            .commit()


        // A false result from commit makes the whole call return null, so callers treat null as a
        // failed send.
        return uploaded
            .takeIf { it }
            ?.let { uploadQueued }
    }

    companion object
}
