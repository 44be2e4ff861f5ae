package app.viewdata.client

/**
 * Where one client view stands: editing, saving or deleting, and whether it has unsaved changes.
 */
data class ClientStateViewData(
  val isEditing: Boolean,
  val canDelete: Boolean,
  val hasUnsavedChanges: Boolean,
  val isSaving: Boolean,
  val isDeleting: Boolean,
)
