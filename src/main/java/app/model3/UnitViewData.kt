/*
 * A unit symbol and whether it is placed as a prefix.
 */
package app.model3

data class UnitViewData(
  val symbol: String,
  val prefix: Boolean
)
