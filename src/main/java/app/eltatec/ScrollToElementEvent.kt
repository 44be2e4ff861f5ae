/*
 * Immutable value holding the two string keys that name a target element.
 */
package app.eltatec

internal data class ScrollToElementEvent(
  val eltaTecKey: String,
  val elementKey: String,
)
