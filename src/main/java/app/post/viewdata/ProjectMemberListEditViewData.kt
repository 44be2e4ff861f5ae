/*
 * Holds the state for editing project members. It carries user sections, optional cancel and save
 * titles, a save-in-progress flag, and the discard confirmation dialog with its flag.
 */
package app.post.viewdata

import app.model3.DialogViewData
import app.user.viewdata.UserListSectionViewData

data class ProjectMemberListEditViewData(
    val title: String,
    val sections: List<UserListSectionViewData>,
    val cancelButtonTitle: String?,
    val saveButtonTitle: String?,
    val isSaveInProgress: Boolean,
    val shouldConfirmDiscard: Boolean,
    val discardConfirmationDialog: DialogViewData
)
