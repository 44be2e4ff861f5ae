/*
 * Holds one workflow record for kotlinx serialization; every property defaults to null, so keys
 * missing from the input decode as null rather than failing.
 */
package com.allator.probuild.library.common.data.database.teams.workflows

import com.allator.probuild.library.common.data.database.teams.documents.reports.DocumentReportData
import kotlinx.serialization.Serializable

@Serializable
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
    val reportData: DocumentReportData? = null
) {
    /**
     * The empty companion gives WorkflowData.Companion as a receiver for extension functions.
     */
    companion object
}
