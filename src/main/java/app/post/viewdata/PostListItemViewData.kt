/*
 * Gathers one post into display fields for a list row, reusing the shared header and attachment
 * view data types.
 */
package app.post.viewdata

import app.model3.MenuViewData

/**
 * Both comment counts are held as optional strings, not numbers, and comments may be an empty
 * list.
 */
data class PostListItemViewData(
    val postKey: String,
    val postType: String,

    val header: PostHeaderViewData,
    val uploadStatus: PostUploadStatusViewData?,
    val message: String?,
    val attachments: PostAttachmentViewData,
    val commentCount: String?,
    val unreadCommentCount: String?,
    val commentButtonText: String,

    val comments: List<PostCommentViewData>,
    val nowTypingText: String?,

    val openPostButtonText: String,

    val menu: MenuViewData
)
