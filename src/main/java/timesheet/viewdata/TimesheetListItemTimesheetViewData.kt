/*
 * Holds preformatted text for one timesheet row, plus its key, project and clocked-in flag.
 */
package timesheet.viewdata

data class TimesheetListItemTimesheetViewData(
    val timesheetKey: String,
    val clockInTime: String,
    val clockOutTime: String,
    val totalTime: String,
    val isClockedIn: Boolean,
    val projectName: String
)
