package app.presentation.mapper

import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.model3.DropdownOptionViewData
import app.model3.DropdownViewData
import app.model3.TextFieldViewData
import app.model3.KeyboardViewData
import app.model3.NumberFormatter
import app.observable.ObservableValue
import app.phonechange.AddUserViewModel
import app.phonechange.UserAddResult
import app.roles.UserRole
import app.user.viewdata.UserAddViewData
import localize.LocalizedState
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.roles.RoleLabels

internal class UserProfileMapper(
    localizedContextResult: ObservableValue<LocalizedState>
) : CachedViewProvider<LocalizedState, UserAddResult, UserAddViewData>(localizedContextResult) {
    /**
     * Maps authState to an error dialog, and null means no dialog. The user-exists message embeds
     * the phone number, which is empty text when none was entered.
     */
    private fun buildStatusButton(
        result: UserAddResult,
        strings: LocalizedStrings
    ): DialogViewData? {
        return when (result.authState) {
            AddUserViewModel.AuthState.UserExistsState -> DialogViewData(
                title = strings.userExistsTitle,
                message = StringFormatter.format(strings.userExistsMessage, result.phoneNumber ?: ""),
                button = strings.ok,
                closeIcon = null,
                closeOnClickOutside = false
            )

            AddUserViewModel.AuthState.AuthErrorState -> DialogViewData(
                title = strings.authErrorTitle,
                message = strings.authErrorMessage,
                button = strings.ok,
                closeIcon = null,
                closeOnClickOutside = false
            )

            AddUserViewModel.AuthState.ClockSkewState -> DialogViewData(
                title = strings.clockSkewTitle,
                message = strings.clockSkewMessage,
                button = strings.ok,
                closeIcon = null,
                closeOnClickOutside = false
            )

            AddUserViewModel.AuthState.NoInternetState -> DialogViewData(
                title = strings.noInternetTitle,
                message = strings.noInternetMessage,
                button = strings.ok,
                closeIcon = null,
                closeOnClickOutside = false
            )

            AddUserViewModel.AuthState.UnknownErrorState -> DialogViewData(
                title = strings.unknownErrorTitle,
                message = strings.unknownErrorMessage,
                button = strings.ok,
                closeIcon = null,
                closeOnClickOutside = false
            )

            null -> null
        }
    }

    override fun createView(context: LocalizedState, result: UserAddResult): UserAddViewData {
        // There is one option per UserRole, in declaration order, keyed so that it can be matched
        // against result.roleKey.
        val roleOptions = UserRole.values().map {
            DropdownOptionViewData(
                key = it.key,
                title = RoleLabels.name(it, context.locale),
                subtitle = RoleLabels.details(it, context.locale)
            )
        }
        // This is null when roleKey is null or matches no role, and then the dropdown shows
        // roleRequired. roleError is a separate overlay that depends only on isRoleMissing.
        val selectedRole = roleOptions.firstOrNull {
            it.key == result.roleKey
        }

        // Error texts go in the placeholder slots, and the phone field shows one message for both
        // a missing and an invalid number. Null names and a null phone are shown as empty text.
        return UserAddViewData(
            title = context.locale.addUserTitle,
            isFinish = result.isFinished,
            isLocked = result.isLocked,
            description = context.locale.addUserDescription,
            permissionsTitle = context.locale.permissionsTitle,
            firstName = TextFieldViewData(
                label = context.locale.firstNameLabel,
                value = result.firstName ?: "",
                placeholder = if (result.isFirstNameInvalid) {
                    context.locale.firstNameError
                } else {
                    null
                }
            ),
            lastName = TextFieldViewData(
                label = context.locale.lastNameLabel,
                value = result.lastName ?: "",
                placeholder = if (result.isLastNameInvalid) {
                    context.locale.lastNameError
                } else {
                    null
                }
            ),
            phone = TextFieldViewData(
                label = context.locale.phoneNumberLabel,
                value = result.phoneNumber ?: "",
                placeholder = if (result.isPhoneNumberMissing || result.isPhoneNumberInvalid) {
                    context.locale.invalidPhoneNumber
                } else {
                    null
                },
                keyboard = KeyboardViewData("phone", null),
                mask = NumberFormatter(result.phoneFormat)
            ),
            role = DropdownViewData(
                label = context.locale.roleFieldLabel,
                selection = selectedRole,
                errorMessage = if (selectedRole == null) context.locale.roleRequired else null,
                options = roleOptions,
                overlayMessage = if (result.isRoleMissing) {
                    context.locale.roleError
                } else {
                    null
                },
                isReadOnly = false
            ),
            currentDialog = DialogViewData(
                title = context.locale.addUserDialogTitle,
                message = StringFormatter.format(
                    context.locale.addUserDialogMessage,
                    describeNewUser(result)
                ),
                button = context.locale.confirm,
                closeIcon = context.locale.cancel,
                closeOnClickOutside = false
            ),
            transientAction = buildStatusButton(
                result,
                context.locale
            ),
            isLoading = result.isLoading
        )
    }
}
