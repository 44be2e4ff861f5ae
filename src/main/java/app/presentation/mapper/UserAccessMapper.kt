/*
 * Builds a user's avatar: the avatar file when one is on the device, a placeholder of initials and
 * color derived from key and names, and a clocked-in flag.
 */
package app.presentation.mapper

import app.avatar.AvatarInitials
import app.files.FileSummaryResult
import app.model3.AvatarPlaceholder
import app.model3.AvatarViewData
import app.model3.FileViewData
import app.phonechange.UserResult
import app.util.bridge.toDisplayState

internal class UserAccessMapper(private val editable: Boolean) {
    private fun resolveAccount(account: FileSummaryResult?): FileViewData? {
        // A file missing from the device yields null, so the placeholder is shown instead.
        return account?.takeIf { it.isOnDevice }?.toDisplayState()
    }

    fun mapUser(user: UserResult): AvatarViewData {
        val initials = AvatarInitials(user.userKey, user.details.firstName, user.details.lastName)

        // isClockedIn needs both the timesheet flag and editable, so non-editable lists never show
        // it.
        return AvatarViewData(
            file = resolveAccount(user.details.avatarFileSummary),
            placeholder = AvatarPlaceholder(
                text = initials.label,
                color = initials.backgroundColor,
            ),
            isClockedIn = user.timesheets.isClockedIn && editable
        )
    }
}
