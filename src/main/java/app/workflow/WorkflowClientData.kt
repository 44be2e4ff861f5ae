/*
 * Serializable settings for a workflow's document, PDF name, email and copy option; every field
 * defaults to null, so absent keys decode as null.
 */
package app.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name, not this package, identifies the type when serialized.
 */
@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.workflows.WorkflowClientData")
data class WorkflowClientData(
  val documentKey: String? = null,
  val pdfFilename: String? = null,
  val emailTo: String? = null,
  val emailSubject: String? = null,
  val emailMessage: String? = null,
  val viewPdfLabel: String? = null,
  val sendCopyToCompanyEmail: Boolean? = null,
)
