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
import app.phonechange.UserProfileEditViewModel.ChangeRoleState.ConfirmingRoleChange
import app.phonechange.UserProfileEditViewModel.ChangeRoleState.NotAllowedRoleChange
import app.phonechange.UserProfileEditViewModel.DeleteState.CONFIRMING
import app.phonechange.UserProfileEditViewModel.DeleteState.DELETING
import app.phonechange.UserProfileEditViewModel.DeleteState.DOUBLE_CONFIRMING
import app.phonechange.UserProfileEditViewModel.SaveState.SAVING
import app.presentation.labels.RoleLabels
import app.roles.Role as Role2
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.user.viewdata.UserProfileEditDeviceViewData
import app.user.viewdata.UserProfileEditViewData

class ResultStateMapper(
    maybeLocalizedContext: ObservableValue<*>
) : CachedViewProvider<LocalizedState, UserProfileEditResult, UserProfileEditViewData>(maybeLocalizedContext) {

    private val accessMapper = UserAccessMapper(showFull = false)
    private val inviteMapper = InviteActionMapper(maybeLocalizedContext)
    private val resendMapper = ResendActionMapper(maybeLocalizedContext)

    override fun createView(
        context: LocalizedState,
        result: UserProfileEditResult
    ): UserProfileEditViewData = buildState(context, result)

    protected fun buildState(
        context: LocalizedState,
        result: UserProfileEditResult
    ): UserProfileEditViewData {
        val strings = context.locale
        val file = result.user.details.fileSummary
        // A missing file summary counts as not on the device, so the avatar can then only be
        // added.
        val isOnDevice = file?.isOnDevice == true
        // Every role is offered in enum declaration order, even when the role cannot be changed;
        // the field is only disabled.
        val roles = Role2.values()
        val roleViewData = roles.map {
            DropdownOptionViewData(
                key = it.key,
                label = RoleLabels.name(it, strings),
                description = RoleLabels.details(it, strings)
            )
        }
        // Null when the user has no role or its key matches no option. The dropdown then shows the
        // "not set" text.
        val currentRole = roleViewData
            .firstOrNull { it.key == result.user.details.role?.key }
        // Helper text is shown if either the role or the name can be edited, and hidden only when
        // both are locked.
        val helperText = if (result.canRoleBeChanged || result.canNameBeChanged) {
            strings.helperText
        } else {
            null
        }
        val isDeleting = result.deleteState == DELETING
        val isSaving = result.saveState == SAVING
        val changedText = result.isModified
        val avatar = accessMapper.mapUser(result.user)

        // Despite the name, this holds the active or inactive status text, or null when the user
        // cannot be deleted.
        val deleteButtonText = resolveStatusText(result, strings)
        // Each confirmation text is built only in its own delete step. CONFIRMING uses the invite
        // mapper and DOUBLE_CONFIRMING the resend mapper, both on the same pending delete.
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
        val changePhoneNumberText = resolveNoticeText(result, strings)
        val changeRoleState = buildGroupEntry(result.changeRoleState, strings)
        // The delete dialog is built on every pass whatever the delete state. Its action is never
        // disabled here.
        val deleteState = DialogViewData(
            title = strings.deleteDialogTitle,
            text = strings.deleteDialogMessage,
            cancelAction = strings.cancelLabel,
            confirmAction = strings.deleteConfirmLabel,
            doDisableAction = false
        )
        // Invited users never report unsaved data, even when modified.
        val hasNotSavedData = result.isModified && !result.user.state.isInvited

        // If the avatar can be changed and its file is on the device, both the remove and change
        // texts are set. If it is not on the device, only the add text is set. Otherwise both are
        // null.
        return UserProfileEditViewData(
            nameHint = strings.nameHint,
            errorHelperText = helperText,
            hasChanges = changedText,
            isSavingInProgress = isSaving,
            isDeletingInProgress = isDeleting,
            portrait = avatar,
            removePortraitText = if (result.canAvatarBeChanged && isOnDevice) strings.avatarDeleteText else null,
            addPortraitText = if (result.canAvatarBeChanged && isOnDevice) strings.avatarChangeText else if (result.canAvatarBeChanged) strings.avatarAddText else null,
            nameTitle = LabeledValueViewData(
                label = strings.nameLabel,
                data = result.user.details.name ?: ""
            ),
            nameField = TextFieldViewData(
                label = strings.firstNameLabel,
                text = result.user.details.firstName ?: "",
                error = if (
                    result.requiredError &&
                    result.user.details.firstName.isNullOrBlank()
                ) {
                    // Required errors appear only after requiredError is raised. A blank name,
                    // such as "  ", counts as missing.
                    strings.firstNameRequired
                } else {
                    null
                },
                keyboard = KeyboardViewData(
                    type = "text",
                    capitalization = "words"
                ),
                disabled = !result.canNameBeChanged
            ),
            surnameField = TextFieldViewData(
                label = strings.lastNameLabel,
                text = result.user.details.lastName ?: "",
                error = if (
                    result.requiredError &&
                    result.user.details.lastName.isNullOrBlank()
                ) {
                    strings.lastNameRequired
                } else {
                    null
                },
                keyboard = KeyboardViewData(
                    type = "text",
                    capitalization = "words"
                ),
                disabled = !result.canNameBeChanged
            ),
            roleField = DropdownViewData(
                label = strings.roleLabel,
                selectedOption = currentRole,
                notSet = if (currentRole == null) {
                    strings.roleNotSetText
                } else {
                    null
                },
                options = roleViewData,
                error = null,
                disabled = !result.canRoleBeChanged
            ),
            deleteButtonText = deleteButtonText,
            deleteConfirmText = deleteConfirmText,
            deleteDoubleConfirmText = deleteDoubleConfirmText,
            changePhoneNumberText = changePhoneNumberText,
            changeRoleState = changeRoleState,
            deleteState = deleteState,
            hasNotSavedData = hasNotSavedData,
            devices = if (result.canSeeDevices) {
                // Devices are null, not empty, when the viewer may not see them. An allowed user
                // with no devices gets an empty list. Each deletion time is formatted in the
                // context's locale and time zone, and a missing time stays null.
                result.user.devices.map { device ->
                    UserProfileEditDeviceViewData(
                        appVersion = device.appVersion,
                        deletedAt = device.deletedAt?.let { formatted ->
                            DateUtils.formatDateFull(
                                dateTime = formatted,
                                localeTag = context.localeTag,
                                timeZone = context.timeZone
                            )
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
        strings.noticeText
    } else {
        null
    }

    private fun resolveStatusText(
        result: UserProfileEditResult,
        strings: LocalizedStrings
    ): String? = if (result.canBeDeleted) {
        if (result.user.details.isActive) {
            strings.activeStatus
        } else {
            strings.inactiveStatus
        }
    } else {
        null
    }

    /**
     * No dialog is built for a role key that Role2 cannot resolve, or for any other state.
     */
    private fun buildGroupEntry(
        changeRoleState: UserProfileEditViewModel.ChangeRoleState,
        strings: LocalizedStrings
    ): DialogViewData? = when (changeRoleState) {
        is ConfirmingRoleChange -> {
            val role = Role2.fromKey(changeRoleState.roleKey)
            if (role == null) {
                null
            } else {
                DialogViewData(
                    title = strings.roleChangeTitle,
                    text = StringFormatter.format(
                        template = strings.roleChangeMessage,
                        roleName = RoleLabels.name(role, strings)
                    ),
                    cancelAction = strings.cancelLabel,
                    confirmAction = strings.confirmLabel,
                    doDisableAction = false
                )
            }
        }

        is NotAllowedRoleChange -> {
            val role = Role2.fromKey(changeRoleState.roleKey)
            if (role == null) {
                null
            } else {
                DialogViewData(
                    title = strings.notAllowedTitle,
                    text = StringFormatter.format(
                        template = strings.notAllowedMessage,
                        roleName = RoleLabels.name(role, strings)
                    ),
                    cancelAction = strings.okLabel,
                    confirmAction = null,
                    doDisableAction = false
                )
            }
        }

        else -> null
    }
}
