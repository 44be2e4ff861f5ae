/*
 * Builds the editable user profile view data from an edit result and the current localized
 * strings, including the dialogs for deleting, changing role and discarding. CachedViewProvider
 * calls createView with a LocalizedState and a result, and buildState derives every field from the
 * result's permission flags, its save and delete states, and the user's details. Two delete
 * confirmation dialogs come from helper mappers built on the same observable context. The
 * role-change dialog depends on the result's ChangeRoleState variant. Anything the user may not do
 * or see is returned as null so the view can hide it.
 */
package app.presentation.mapper

import app.common.DateUtils
import app.instance.view.CachedViewProvider
import localize.LocalizedState
import app.model3.DialogViewData
import app.model3.DropdownOptionViewData
import app.model3.DropdownViewData
import app.model3.KeyboardViewData
import app.model3.LabeledValueViewData
import app.model3.TextFieldViewData
import app.observable.ObservableValue
import app.phonechange.UserProfileEditResult
import app.phonechange.UserProfileEditViewModel
import app.phonechange.UserProfileEditViewModel.ChangeRoleState.Confirming
import app.phonechange.UserProfileEditViewModel.ChangeRoleState.NotAllowed
import app.phonechange.UserProfileEditViewModel.DeleteState.CONFIRMING
import app.phonechange.UserProfileEditViewModel.DeleteState.DELETING
import app.phonechange.UserProfileEditViewModel.DeleteState.DOUBLE_CONFIRMING
import app.phonechange.UserProfileEditViewModel.SaveState.SAVING
import app.roles.RoleLabels
import app.roles.Role as Role2
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.teams.userpublic.UserPublicDeviceData
import app.user.viewdata.UserProfileEditDeviceViewData
import app.user.viewdata.UserProfileEditViewData

/**
 * The suppression covers the casts below, which are unchecked at runtime, so the constructor
 * relies on the caller passing an observable of LocalizedState.
 */
@Suppress("UNCHECKED_CAST")
class ResultStateMapper(
    maybeLocalizedContext: ObservableValue<*>
) : CachedViewProvider<LocalizedState, UserProfileEditResult, UserProfileEditViewData>(maybeLocalizedContext) {

    /**
     * Supplies only the avatar, through mapUser on the edited user.
     */
    private val accessMapper = UserAccessMapper(editable = false)
    /**
     * The two dialog mappers share the context observable this provider receives.
     */
    private val inviteMapper = InviteActionMapper(maybeLocalizedContext as ObservableValue<LocalizedState>)
    private val resendMapper = ResendActionMapper(maybeLocalizedContext as ObservableValue<LocalizedState>)

    override fun createView(
        context: LocalizedState,
        result: UserProfileEditResult
    ): UserProfileEditViewData = buildState(context, result)

    protected fun buildState(
        context: LocalizedState,
        result: UserProfileEditResult
    ): UserProfileEditViewData {
        val strings = context.locale
        val file = result.user.details.avatarFileSummary
        // A missing file summary counts as not on the device, because the safe call makes the
        // comparison false.
        val isOnDevice = file?.isOnDevice == true
        // The dropdown offers every Role2 value in declaration order, each with its localized name
        // and details.
        val roles = Role2.values()
        val roleViewData = roles.map {
            DropdownOptionViewData(
                key = it.key,
                name = RoleLabels.name(it, strings),
                details = RoleLabels.details(it, strings)
            )
        }
        // Matched by key. If the user has no role, or its key is not among the options, the result
        // is null, and the dropdown then shows the role-not-set text.
        val currentRole = roleViewData
            .firstOrNull { it.key == result.user.details.role?.key }
        // The save button is shown if either the role or the name can be edited, and hidden only
        // when both are locked.
        val helperText = if (result.canRoleBeChanged || result.canNameBeChanged) {
            strings.helperText()
        } else {
            null
        }
        val isDeleting = result.deleteState == DELETING
        val isSaving = result.saveState == SAVING
        // The save button is enabled exactly when the result reports modifications.
        val changedText = result.isModified
        val avatar = accessMapper.mapUser(result.user)

        // The delete button's text (one for deleting yourself, one for another user), or null
        // when the user cannot be deleted.
        val deleteButtonText = resolveStatusText(result, strings)
        // Each confirmation dialog is built only in its own delete step. CONFIRMING uses the
        // invite mapper and DOUBLE_CONFIRMING the resend mapper, both on the same pending delete.
        val deleteConfirmText = if (
            result.deleteState == CONFIRMING
        ) {
            inviteMapper.resolve(result.pendingDelete)
        } else {
            null
        }
        val deleteDoubleConfirmText = if (
            result.deleteState == DOUBLE_CONFIRMING
        ) {
            resendMapper.resolve(result.pendingDelete)
        } else {
            null
        }
        // Non-null only when the phone number may be changed.
        val changePhoneNumberText = resolveNoticeText(result, strings)
        // Null unless a role change is awaiting confirmation or was refused for a known role.
        val changeRoleState = buildGroupEntry(result.changeRoleState, strings)
        // The discard dialog is built on every pass; shouldConfirmDiscard decides whether it is
        // used.
        val discardDialog = DialogViewData(
            title = strings.discardTitle(),
            message = strings.discardMessage(),
            cancelButtonText = strings.cancelButton(),
            confirmButtonText = strings.discardLabel(),
            confirmButtonIsDestructive = true
        )
        // A deleted user never reports unsaved data, even when modified.
        val hasNotSavedData = result.isModified && !result.user.state.isDeleted

        // For the avatar buttons: if the avatar can be changed and a file is on the device, both
        // remove and change texts are set. If it can be changed but no such file exists, only the
        // add text is used, as the change text, and remove is null. If it cannot be changed, both
        // are null.
        return UserProfileEditViewData(
            title = strings.nameHint(),
            saveButtonText = helperText,
            isSaveButtonEnabled = changedText,
            isSaveInProgress = isSaving,
            isDeleteInProgress = isDeleting,
            avatar = avatar,
            removeAvatarButtonText = if (result.canAvatarBeChanged && isOnDevice) strings.avatarDeleteText() else null,
            changeAvatarButtonText = if (result.canAvatarBeChanged && isOnDevice) strings.avatarChangeText() else if (result.canAvatarBeChanged) strings.avatarAddText() else null,
            phoneNumber = LabeledValueViewData(
                label = strings.phoneNumberLabel(),
                value = result.user.details.formattedPhoneNumber ?: ""
            ),
            firstName = TextFieldViewData(
                label = strings.firstNameLabel(),
                text = result.user.details.firstName ?: "",
                error = if (
                    result.requiredError &&
                    result.user.details.firstName.isNullOrBlank()
                ) {
                    // Shown only once requiredError is set and the first name is null, empty or
                    // whitespace only, so "  " still gets the error.
                    strings.firstNameRequiredError()
                } else {
                    null
                },
                keyboard = KeyboardViewData("text", "words"),
                disabled = !result.canNameBeChanged
            ),
            lastName = TextFieldViewData(
                label = strings.lastNameLabel(),
                text = result.user.details.lastName ?: "",
                error = if (
                    result.requiredError &&
                    result.user.details.lastName.isNullOrBlank()
                ) {
                    // The same rule as the first name, applied to the last name.
                    strings.lastNameRequiredError()
                } else {
                    null
                },
                keyboard = KeyboardViewData("text", "words"),
                disabled = !result.canNameBeChanged
            ),
            roleDropdown = DropdownViewData(
                label = strings.roleLabel(),
                selectedOption = currentRole,
                notSet = if (currentRole == null) {
                    strings.roleNotSetText()
                } else {
                    null
                },
                options = roleViewData,
                error = null,
                disabled = !result.canRoleBeChanged
            ),
            deleteButtonText = deleteButtonText,
            deleteConfirmationDialog = deleteConfirmText,
            deleteDoubleConfirmationDialog = deleteDoubleConfirmText,
            changePhoneNumberButtonText = changePhoneNumberText,
            changeRoleConfirmationDialog = changeRoleState,
            discardConfirmationDialog = discardDialog,
            shouldConfirmDiscard = hasNotSavedData,
            devices = if (result.canSeeDevices) {
                // Only devices of type UserPublicDeviceData are kept, and others are dropped
                // silently. A deletion time is formatted with the context's locale tag and time
                // zone, and stays null when absent. A null list, as opposed to an empty one, means
                // devices are not visible at all.
                result.user.devices.filterIsInstance<UserPublicDeviceData>().map { device ->
                    UserProfileEditDeviceViewData(
                        appVersion = device.appVersion,
                        deletedAtDateFormatted = device.deletedAt?.let { formatted ->
                            DateUtils.formatDateFull(formatted, context.localeTag, context.timeZone)
                        },
                        model = device.model,
                        os = device.os,
                        osVersion = device.osVersion,
                        userAgent = device.userAgent
                    )
                }
            } else {
                null
            }
        )
    }

    private fun resolveNoticeText(
        result: UserProfileEditResult,
        strings: LocalizedStrings
    ): String? = if (result.canPhoneNumberBeChanged) {
        strings.noticeText()
    } else {
        null
    }

    /**
     * For a deletable user, the result picks activeStatus on the user's own profile and
     * inactiveStatus for anyone else. These become the delete button texts.
     */
    private fun resolveStatusText(
        result: UserProfileEditResult,
        strings: LocalizedStrings
    ): String? = if (result.canBeDeleted) {
        if (result.user.details.isMe) {
            strings.activeStatus()
        } else {
            strings.inactiveStatus()
        }
    } else {
        null
    }

    /**
     * Confirming gives a two-button, non-destructive dialog naming the requested role. NotAllowed
     * gives a single-button notice whose only button is okLabel in the cancel slot. Any other
     * state, including null, yields no dialog.
     */
    private fun buildGroupEntry(
        changeRoleState: UserProfileEditViewModel.ChangeRoleState?,
        strings: LocalizedStrings
    ): DialogViewData? = when (changeRoleState) {
        is Confirming -> {
            // An unknown role key produces no dialog rather than a failure, since its name is
            // needed for the message.
            val role = Role2.fromKey(changeRoleState.roleKey)
            if (role == null) {
                null
            } else {
                DialogViewData(
                    title = strings.roleChangeTitle(),
                    message = StringFormatter.format(
                        strings.roleChangeMessage(),
                        RoleLabels.name(role, strings)
                    ),
                    cancelButtonText = strings.cancelText(),
                    confirmButtonText = strings.roleChangeConfirmText(),
                    confirmButtonIsDestructive = false
                )
            }
        }

        is NotAllowed -> {
            // The same unknown-key rule applies to the refusal notice.
            val role = Role2.fromKey(changeRoleState.roleKey)
            if (role == null) {
                null
            } else {
                DialogViewData(
                    title = strings.notAllowedTitle(),
                    message = StringFormatter.format(
                        strings.notAllowedMessage(),
                        RoleLabels.name(role, strings)
                    ),
                    cancelButtonText = strings.okLabel(),
                    confirmButtonText = null,
                    confirmButtonIsDestructive = false
                )
            }
        }

        else -> null
    }
}
