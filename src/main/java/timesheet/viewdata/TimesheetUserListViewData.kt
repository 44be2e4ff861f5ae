/*
 * Holds a titled list of user rows with its load state, overall total and export state; the export
 * button text may be null.
 */
package timesheet.viewdata

data class TimesheetUserListViewData(
    val title: String,
    val isLoaded: Boolean,
    val items: List<TimesheetUserListItemViewData>,
    val totalTimeLabel: String,
    val totalTime: String,
    val exportAllButtonText: String?,
    val isPreparingExport: Boolean
)
