/*
 * Immutable snapshot of the profile edit screen: which edits the viewer may make, the progress of
 * the delete, save and role flows, validation and modification flags, and the user shown.
 */
package app.phonechange

data class UserProfileEditResult(
    val canPhoneNumberBeChanged: Boolean,
    val canRoleBeChanged: Boolean,
    val canNameBeChanged: Boolean,
    val canAvatarBeChanged: Boolean,
    val canBeDeleted: Boolean,
    val canSeeDevices: Boolean,
    val deleteState: UserProfileEditViewModel.DeleteState?,
    val saveState: UserProfileEditViewModel.SaveState?,
    val changeRoleState: UserProfileEditViewModel.ChangeRoleState?,
    val isModified: Boolean,
    val requiredError: Boolean,
    val user: UserResult,
    val pendingDelete: UserPendingDeleteResult?)
