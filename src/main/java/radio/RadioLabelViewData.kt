/*
 * Text of a radio option label, plus whether to show it in italics.
 */
package radio

data class RadioLabelViewData(
    val text: String,
    val isItalic: Boolean,
)
