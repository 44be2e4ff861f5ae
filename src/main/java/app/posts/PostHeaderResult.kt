package app.posts

import app.phonechange.UserResult

/**
 * The head of a post: who wrote it, when (ISO time, null while unknown) and which roles see it.
 * PostViewModel and DocumentEditor build it; HeaderMapper turns it into the header view data.
 */
data class PostHeaderResult(
    val createdBy: UserResult,
    val createdAt: String?,
    val visibility: PostViewModel2.Visibility
)
