/*
 * Describes a text input's label, text and error. Every other field has a default, which gives an
 * enabled single-line field with no unit or formatter.
 */
package app.model3

data class TextFieldViewData(
  val label: String,
  val text: String,
  val error: String?,
  val keyboard: KeyboardViewData = KeyboardViewData("text", "sentences"),
  val autoFocus: Boolean = false,
  val multiline: Boolean = false,
  val disabled: Boolean = false,
  val selectAllOnFocus: Boolean = false,
  val helperText: String? = null,
  val unit: UnitViewData? = null,
  val formatter: FormatterViewData? = null
)
