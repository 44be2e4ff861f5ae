package app.document.edit

/**
 * What the form editor opens (DocumentViewModel makes it from the editor's arguments): the project, the document's
 * definition, the stored document's key (null for a new document) and a restore state saved by the view model.
 */
data class DocumentEditPresenterOptions(
  val projectKey: String?,
  val documentDefinitionKey: String?,
  val documentKey: String?,
  val restoreStateJson: String?,
)
