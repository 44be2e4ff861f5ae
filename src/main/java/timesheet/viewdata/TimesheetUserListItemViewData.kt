/*
 * Describes one user row as display strings plus deleted and self flags; the avatar may be null.
 */
package timesheet.viewdata

import app.model3.AvatarViewData

data class TimesheetUserListItemViewData(
    val userKey: String,
    val avatar: AvatarViewData?,
    val name: String,
    val totalTime: String,
    val isDeleted: Boolean,
    val isMe: Boolean
)
