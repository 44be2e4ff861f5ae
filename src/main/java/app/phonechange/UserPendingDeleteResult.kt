/*
 * Delete-confirmation state for the selected user, carried as pendingDelete.
 */
package app.phonechange

data class UserPendingDeleteResult(
    val user: UserResult,
    val deleteDoubleConfirm: Boolean,
    val deleteUserIsLastAdmin: Boolean,
)
