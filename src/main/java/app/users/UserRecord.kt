package app.users

import java.io.Serializable

/**
 * The user picked from the user list, handed back to the caller under "EXTRA_USER_RECORD"
 * (named by UserListFragment and PermissionEditFragment, not in the tree).
 */
data class UserRecord(val userKey: String) : Serializable {
    val key: String get() = userKey
}
