/*
 * Holds optional document, PDF filename and email fields for a workflow, serializable with
 * kotlinx.serialization; every field defaults to null.
 */
package com.allator.probuild.library.common.data.database.teams.workflows

import kotlinx.serialization.Serializable

/**
 * Because each field has a default, kotlinx.serialization lets any key be absent when decoding,
 * leaving it null.
 */
@Serializable
data class WorkflowClientData(
    val documentKey:String? = null,
    val pdfFilename:String? = null,
    val emailTo:String? = null,
    val emailSubject:String? = null,
    val emailMessage:String? = null,
    val sendCopyToCompanyEmail:Boolean? = null,
)
{
    /**
     * The empty companion gives Kotlin a target for companion extension functions.
     */
    companion object
}
