/*
 * Pairs a load flag and view key with an optional header and timesheet row, each null by default.
 */
package timesheet.viewdata

data class TimesheetListItemViewData(
    val isLoaded: Boolean,
    val viewKey: String,
    val header: TimesheetListItemHeaderViewData? = null,
    val timesheet: TimesheetListItemTimesheetViewData? = null
)
