/*
 * Pairs a label with a display-formatted date and an optional ISO date string.
 */
package app.model3

data class DateSelectionViewData(
    val label: String,
    val dateFormatted: String,
    val dateIso: String?
)
