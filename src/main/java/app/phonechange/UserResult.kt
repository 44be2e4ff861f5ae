/*
 * Loaded data for one team member: keys, details, state, timesheets and devices.
 */
package app.phonechange

import app.invite.presenter.UserTimesheetsResult

data class UserResult(
    val teamKey: String,
    val userKey: String,
    val details: UserDetailsResult,
    val state: UserStateResult,
    val timesheets: UserTimesheetsResult,
    val devices: List<Any?>,
)
