/*
 * Immutable value combining a workflow's key, data and first send status.
 */
package app.collection.holders

import app.documentstatus.DocumentStatus
import app.workflow.WorkflowData

data class WorkflowStatus(
    val workflowKey: String?,
    val workflowData: WorkflowData?,
    val sendStatus: DocumentStatus?,
)
