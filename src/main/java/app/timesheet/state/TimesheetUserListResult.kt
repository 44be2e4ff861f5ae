/*
 * Carries the state of a timesheet user list: loading flags, totals, permissions, export status
 * and user rows.
 */
package app.timesheet.state

import duration.Duration

data class TimesheetUserListResult(
    val isLoaded: Boolean,
    val businessName: String?,
    val timesheetTotal: Duration?,
    val timesheetTotalIsLoaded: Boolean,
    val userCanManageTimesheets: Boolean,
    val userKeys: Set<String>,
    val isPreparingExport: Boolean,
    val users: List<TimesheetUserResult>
)
