/*
 * Five nullable button labels for profile actions, one per action.
 */
package app.user.viewdata

data class UserProfileActionButtonsViewData(
	val call: String?,
	val message: String?,
	val timesheets: String?,
	val location: String?,
	val resendInvite: String?
)
