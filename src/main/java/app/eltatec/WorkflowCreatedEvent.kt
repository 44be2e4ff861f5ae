/*
 * Immutable value pairing a workflow key and eltaTecKey with lists of dependent keys and file
 * paths.
 */
package app.eltatec

internal data class WorkflowCreatedEvent(
  val workflowKey: String,
  val eltaTecKey: String,
  val dependentEltaTecKeys: List<String>,
  val dependentFilePaths: List<String>,
)
