/*
 * Published selection state: chosen member keys plus all contacts.
 */
package app.chat2

import app.phonechange.UserResult

data class ChatUserListResult(
    val selectedUserKeys: Set<String>,
    val users: List<UserResult>
)
