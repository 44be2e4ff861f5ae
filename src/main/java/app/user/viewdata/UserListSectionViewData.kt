/*
 * Groups row view data under a title, with an optional description.
 */
package app.user.viewdata

data class UserListSectionViewData(
	val title: String,
	val users: List<UserListItemViewData>,
	val sectionDescription: String?
)
