/*
 * Pairs a toggle button's shown text with its identifier.
 */
package app.model3

data class ToggleButtonViewData(
  val display: String,
  val identifier: String,
)
