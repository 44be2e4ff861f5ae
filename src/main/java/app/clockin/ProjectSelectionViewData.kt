/*
 * Pairs a label with a list of drop-down entries, which may be empty.
 */
package app.clockin

data class ProjectSelectionViewData(
    val label: String,
    val projects: List<DropDownEntryViewData>,
)
