package app.user.viewdata

import app.model3.AvatarViewData

/**
 * Who wrote a post or comment, as its header shows it: the user's key (the tap opens that user),
 * the display name and the avatar.
 */
data class UserProfile(
    val userId: String,
    val name: String,
    val avatar: AvatarViewData,
)
