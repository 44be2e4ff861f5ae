/*
 * Adds preview-screen text, a comment input, and optional delete and download dialogs around one
 * post's list item view data.
 */
package app.post.viewdata

import app.model3.DialogViewData
import app.model3.TextFieldViewData

/**
 * Embeds a whole PostListItemViewData instead of repeating its fields.
 */
data class PostPreviewViewData(
    val title: String,
    val editButtonText: String?,

    val listItemViewData: PostListItemViewData,

    val addComment: TextFieldViewData,
    val addCommentSendButtonText: String,

    val addPhotosHelperText: String,
    val emptyCommentsText: String?,
    val jumpToCommentsText: String,

    val deleteDialog: DialogViewData?,

    val downloadProgressDialog: ProgressDialogViewData?
)
