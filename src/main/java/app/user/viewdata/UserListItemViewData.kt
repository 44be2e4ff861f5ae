/*
 * One row's state in the user list: key, display name, phone, avatar and selection flags; first
 * name, last name and delete label may be null.
 */
package app.user.viewdata

import app.model3.AvatarViewData

data class UserListItemViewData(
	val userKey: String,
	val name: String,
	val isNameItalicized: Boolean,
	val phoneNumber: String,
	val avatar: AvatarViewData,
	val firstName: String?,
	val lastName: String?,
	val isMultiSelect: Boolean,
	val isEnabled: Boolean,
	val isSelected: Boolean,
	val deleteButtonText: String?
)
