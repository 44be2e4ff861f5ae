/*
 * Carries one member's summed timesheet time, time zone, timesheet rows and clocked-in flag.
 */
package app.timesheet.state

import app.phonechange.UserResult
import duration.Duration

data class TimesheetUserResult(
    val userKey: String,
    val isMe: Boolean,
    val user: UserResult,
    val totalTime: Duration,
    val teamTimeZone: String,
    val timesheets: List<TimesheetListItemResult>,
    val isClockedIn: Boolean
)
