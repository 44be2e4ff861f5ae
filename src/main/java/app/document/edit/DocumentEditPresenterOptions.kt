package app.document.edit

/**
 * What the form editor opens (DocumentViewModel makes it from the editor's arguments, as
 * DocumentEditPresenterOptionsData): the project, the document's definition, the stored document's key (null for a
 * new document) and a restore state saved by the view model.
 */
abstract class DocumentEditPresenterOptions {
  abstract val projectKey: String?
  abstract val documentDefinitionKey: String?
  abstract val documentKey: String?
  abstract val restoreStateJson: String?
}
