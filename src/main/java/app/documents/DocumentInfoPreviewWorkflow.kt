/*
 * Describes one workflow of a document in the preview: its creator, the email it sends and to
 * whom, its send statuses, signing time and report link.
 */
package app.documents

import app.documentstatus.DocumentStatus

data class DocumentInfoPreviewWorkflow(
    val workflowKey: String,
    val createdAt: String,
    val createdByUserName: String,
    val emailSubject: String,
    val emailMessage: String,
    val toEmailAddress: String,
    val sendCopyToBusinessEmail: Boolean,
    val sendStatusList: List<DocumentStatus>,
    val signedAt: String?,
    val reportFilename: String?,
    val reportUrl: String?
)
