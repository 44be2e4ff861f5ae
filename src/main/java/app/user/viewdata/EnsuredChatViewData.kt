/*
 * Immutable pair of a chat key and its display name.
 */
package app.user.viewdata

data class EnsuredChatViewData(
    val chatKey: String,
    val chatName: String,
)
