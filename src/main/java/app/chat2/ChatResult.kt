/*
 * Plain snapshot of one chat's key, list name and members.
 */
package app.chat2

data class ChatResult(
    val chatKey: String,
    val name: String?,
    val userKeys: Set<String>,
)
