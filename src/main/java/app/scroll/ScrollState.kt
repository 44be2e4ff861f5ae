/*
 * Holds one snapshot of a list's scroll activity, and every flag starts false.
 */
package app.scroll

data class ScrollState(
  val isScrolling: Boolean = false,
  val isScrollingEnded: Boolean = false,
  val isScrollDirectionDown: Boolean = false,
  val isScrollDirectionUp: Boolean = false,
)
