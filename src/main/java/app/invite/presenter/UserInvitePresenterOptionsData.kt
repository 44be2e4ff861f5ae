/*
 * Adapts a user key and first-invitation flag to ListItem's title and selected values.
 */
package app.invite.presenter

data class UserInvitePresenterOptionsData(val userKey: String, val isFirstInvitation: Boolean): ListItem() {
	override fun getTitle() = userKey
	override fun isSelected() = isFirstInvitation
}
