package ui.snackbar

/**
 * Represents a snackbar to be shown to the user.
 */
data class SnackbarViewData(
  val key: String,
  val text: String,
  val action: String?
)
