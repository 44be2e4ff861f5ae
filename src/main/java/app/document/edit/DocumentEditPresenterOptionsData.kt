/*
 * Data class holding four nullable strings for DocumentEditPresenterOptions's abstract properties.
 */
package app.document.edit

data class DocumentEditPresenterOptionsData(
  override val projectKey: String?,
  override val documentDefinitionKey: String?,
  override val documentKey: String?,
  override val restoreStateJson: String?
) : DocumentEditPresenterOptions()
