/*
 * Status flags for one member, with an optional deletion time string.
 */
package app.phonechange

data class UserStateResult(
    val isDeletedOnServer: Boolean,
    val isDatabasePermissionDenied: Boolean,
    val isModified: Boolean,
    val hasLoggedIn: Boolean,
    val deletedAt: String?,
    val isDeleted: Boolean,
)
