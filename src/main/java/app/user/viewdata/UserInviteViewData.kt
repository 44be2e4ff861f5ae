/*
 * Invite screen state: the action is nullable, while the discard dialog is always present.
 */
package app.user.viewdata

import app.model3.DialogViewData

data class UserInviteViewData(
	val title: String,
	val body: String,
	val action: UserInviteActionViewData?,
	val shouldConfirmDiscard: Boolean,
	val discardConfirmationDialog: DialogViewData,
	val doneButtonTitle: String
)
