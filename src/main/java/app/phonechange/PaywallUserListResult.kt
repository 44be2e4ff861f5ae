/*
 * Snapshot of the users to delete, the basic-plan maximum and the user list.
 */
package app.phonechange

data class PaywallUserListResult(
    val numberOfUsersToDelete: Int,
    val maximumNumberOfUsers: Int,
    val userList: UserListResult,
)
