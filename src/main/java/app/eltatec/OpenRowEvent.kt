/*
 * Immutable value holding four string keys that identify a row and its element.
 */
package app.eltatec

internal data class OpenRowEvent(
  val eltaTecKey: String,
  val elementKey: String,
  val rowKey: String,
  val rowEltaTecKey: String,
)
