/*
 * Immutable snapshot of one post, with attachments, typing and user states held as untyped maps.
 */
package app.posts

data class PostResult(
    val postKey: String,
    val createdBy: String?,
    val createdAt: String?,
    val visibility: PostViewModel2.Visibility,
    val attachments: Map<*, *>?,
    val lastSeenTyping: Map<*, *>?,
    val userStates: Map<*, *>?,
    val isDeleted: Boolean,
    val rolesList: Set<Any?>,
    val message: String?,
    val isNewPost: Boolean,
    val isModified: Boolean,
    val receivedServerSide: String?
)
