/*
 * Snapshot of the user list screen state, rebuilt whole on each publish.
 */
package app.phonechange

data class UserListResult(
    val users: Map<String, UserResult>,
    val pendingDelete: UserPendingDeleteResult?,
    val searchQuery: String,
    val canInviteUsers: Boolean?,
    val selectedUserKeys: Set<String>,
)
