/*
 * Carries one post comment for display: author profile, a createdByMe flag, formatted time, and
 * nullable message, photo, dimensions and menu.
 */
package app.post.viewdata

import app.model3.FileViewData
import app.model3.ImageDimensionsViewData
import app.model3.MenuViewData
import app.user.viewdata.UserProfile

/**
 * message and photo are separately nullable, so either can be absent.
 */
data class PostCommentViewData(
    val commentKey: String, val createdBy: UserProfile,
    val createdByMe: Boolean, val createdAtFormatted: String,
    val message: String?,
    val photo: FileViewData?, val photoDimensions: ImageDimensionsViewData?,
    val isReceivedServerSideIndicatorVisible: Boolean,
    val menu: MenuViewData?
)
