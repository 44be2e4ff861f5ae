/*
 * Holds one list header's display text: a date and its total time.
 */
package timesheet.viewdata

data class TimesheetListItemHeaderViewData(
    val date: String,
    val totalTime: String
)
