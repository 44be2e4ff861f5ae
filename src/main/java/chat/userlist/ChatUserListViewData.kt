/*
 * Immutable, value-compared state for a chat user list screen; only empty may be null.
 */
package chat.userlist

import app.model3.EmptyViewData
import app.user.viewdata.UserListSectionViewData

data class ChatUserListViewData(
    val title: String,
    val sections: List<UserListSectionViewData>,
    val createButtonTitle: String,
    val isCreateButtonEnabled: Boolean,
    val empty: EmptyViewData?
)
