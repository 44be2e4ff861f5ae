/*
 * Holds one timesheet's clock times, project key and total time, each optional.
 */
package app.timesheet.state

import duration.Duration

data class TimesheetResult(
    val timesheetKey: String,
    val clockedInAt: String?,
    val clockedOutAt: String?,
    val projectKey: String?,
    val totalTime: Duration?
)
