package app.ui.model

/**
 * The definition key, item and photo may each be null, but rowKey and rowEltaTecKey must be
 * present.
 */
data class RowViewData(
  val rowKey: String,
  val rowDocumentDefinitionKey: String?,
  val rowEltaTecKey: String,
  val item: RowItemViewData?,
  val photo: RowPhotoViewData?,
)
