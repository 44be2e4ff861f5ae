/*
 * Holds a dialog's title, message, button texts, and whether confirming is destructive; confirm
 * text may be null.
 */
package app.model3

data class DialogViewData(
  val title: String,
  val message: String,
  val cancelButtonText: String,
  val confirmButtonText: String?,
  val confirmButtonIsDestructive: Boolean
)
