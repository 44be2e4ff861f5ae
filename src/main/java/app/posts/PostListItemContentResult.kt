/*
 * Holds the body of one post list item as PostViewModel builds it: author header, message, edit
 * right, comment counts and list, typing users, upload state, attachments and offline flag.
 */
package app.posts

import app.common.Threshold
import app.phonechange.UserResult

data class PostListItemContentResult(
    val header: PostHeaderResult,
    val message: String?,
    val canEdit: Boolean,
    val unreadCommentCount: Threshold,
    val commentCount: Threshold,
    val hasEmailableInformation: Boolean,
    val nowTypingUsers: List<UserResult>,
    val comments: List<CommentResult>,
    val uploadState: UploadState?,
    val attachments: PostAttachmentsResult,
    val isOffline: Boolean
)
