/*
 * Pairs a timesheet result with its project's name, which may be null.
 */
package app.timesheet.state

data class TimesheetListItemResult(
    val timesheet: TimesheetResult,
    val projectName: String?
)
