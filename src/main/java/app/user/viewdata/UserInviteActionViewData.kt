/*
 * Immutable holder of the invite action's text; only sendSmsButtonText may be null.
 */
package app.user.viewdata

data class UserInviteActionViewData(
	val invitedUserPhoneNumber: String,
	val messageContent: String,
	val sendSmsButtonText: String?,
	val shareButtonText: String
)
