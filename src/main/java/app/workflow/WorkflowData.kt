/*
 * Holds one workflow record for kotlinx.serialization, with its steps keyed by string to
 * WorkflowStepData. Every field is nullable and defaults to null, so a payload missing any key
 * still decodes. Timestamps stay raw strings.
 */
package app.workflow

import app.reports.DocumentReportData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name stays fixed if this class is moved or renamed.
 */
@Serializable
@SerialName("com.example.app.library.common.data.database.teams.workflows.WorkflowData")
data class WorkflowData(

    val workflowDefinitionKey: String? = null,

    val protocolVersion: Long? = null,

    val createdAt: String? = null,

    val createdBy: String? = null,

    val eventSentAt: String? = null,

    val workflowName: String? = null,

    val startedAt: String? = null,

    val failed: Boolean? = null,

    val data: WorkflowClientData? = null,

    val steps: Map<String, WorkflowStepData>? = null,

    val reportData: DocumentReportData? = null,

    val sharedId: String? = null,

    val signedAt: String? = null,

    )
