/*
 * Pairs a user's nullable active timesheet key with whether they are clocked in.
 */
package app.invite.presenter

data class UserTimesheetsResult(
    val activeTimesheetKey: String?,
    val isClockedIn: Boolean
)
