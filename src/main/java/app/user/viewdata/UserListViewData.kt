/*
 * Whole user list screen state: titled sections, search text, selection flag and selected keys as
 * strings, plus an optional empty state and two optional delete dialogs.
 */
package app.user.viewdata

import app.model3.DialogViewData
import app.model3.EmptyViewData

data class UserListViewData(
	val title: String,
	val sections: List<UserListSectionViewData>,
	val addButtonTitle: String?,
	val empty: EmptyViewData?,
	val searchQuery: String,
	val searchHint: String,
	val isSelectionEnabled: Boolean,
	val selectedUserKeys: List<String>,
	val deleteConfirmationDialog: DialogViewData?,
	val deleteDoubleConfirmationDialog: DialogViewData?
)
