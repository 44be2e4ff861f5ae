/*
 * One member's profile state: user data, pay period, optional last location and the permission
 * flags computed by TeamUserPresenter.
 */
package app.phonechange

import payperiod.ViewStateValue
import app.location.Coordinate

internal data class UserProfilePreview(
    val user: UserResult,
    val currentPeriod: ViewStateValue,
    val currentLocation: Coordinate?,
    val canEdit: Boolean,
    val canViewTimesheets: Boolean,
    val canViewLocation: Boolean,
    val canResendInvite: Boolean,
)
