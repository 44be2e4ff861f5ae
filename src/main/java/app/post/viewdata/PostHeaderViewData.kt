/*
 * Holds a post's author profile, an optional formatted creation time and its visibility text.
 */
package app.post.viewdata

import app.user.viewdata.UserProfile

data class PostHeaderViewData(
    val createdBy: UserProfile,
    val createdAtFormatted: String?,
    val visibility: String
)
