/*
 * A row of toggle buttons plus the selected button's position; the index is not checked against
 * the list size.
 */
package app.model3

data class ToggleButtonGroupViewData(
  val buttons: List<ToggleButtonViewData>,
  val selectedButtonIndex: Int
)
