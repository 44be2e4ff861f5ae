/*
 * Data for one entry in a post list, which may be deleted and have no content.
 */
package app.posts

data class PostListItemResult(
    val postKey: String,
    val isDeleted: Boolean,
    val content: PostListItemContentResult?
)
