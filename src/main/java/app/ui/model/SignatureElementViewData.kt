/*
 * Holds optional label text for a signature's change and remove buttons.
 */
package app.ui.model

data class SignatureElementViewData(
  val changeButtonText: String?,
  val removeButtonText: String?,
)
