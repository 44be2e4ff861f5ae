/*
 * Snapshot published by PostPreviewPresenter: the pending-delete flag, the draft comment and the
 * post item.
 */
package app.posts

data class PostPreviewResult (
    val pendingDelete: Boolean,
    val currentComment: String?,
    val postListItem: PostListItemResult
)
