package app.presentation.mapper

import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.model3.DropdownOptionViewData
import app.model3.DropdownViewData
import app.model3.FormatterViewData
import app.model3.KeyboardViewData
import app.model3.TextFieldViewData
import app.observable.ObservableValue
import app.phonechange.AddUserViewModel
import app.phonechange.UserAddResult
import app.roles.Role
import app.roles.RoleLabels
import app.user.viewdata.UserAddViewData
import localize.LocalizedState
import app.contract.LocalizedStrings
import app.contract.StringFormatter

internal class UserProfileMapper(
    localizedContextResult: ObservableValue<LocalizedState>
) : CachedViewProvider<LocalizedState, UserAddResult, UserAddViewData>(localizedContextResult) {
    /**
     * Maps the auth state to an error dialog, and null means no dialog. The user-exists message embeds
     * the phone number, which is empty text when none was entered.
     */
    private fun buildStatusDialog(
        result: UserAddResult,
        strings: LocalizedStrings
    ): DialogViewData? {
        val (title, message) = when (result.dialog) {
            AddUserViewModel.AuthState.UserExistsState ->
                strings.userExistsTitle() to StringFormatter.format(strings.userExistsMessage(), result.phoneNumber ?: "")
            AddUserViewModel.AuthState.AuthErrorState -> strings.authErrorTitle() to strings.authErrorMessage()
            AddUserViewModel.AuthState.ClockSkewState -> strings.clockSkewTitle() to strings.clockSkewMessage()
            AddUserViewModel.AuthState.NoInternetState -> strings.noInternetTitle() to strings.noInternetMessage()
            AddUserViewModel.AuthState.UnknownErrorState -> strings.unknownErrorTitle() to strings.unknownErrorMessage()
            null -> return null
        }
        return DialogViewData(
            title = title,
            message = message,
            cancelButtonText = strings.okText(),
            confirmButtonText = null,
            confirmButtonIsDestructive = false
        )
    }

    override fun createView(context: LocalizedState, result: UserAddResult): UserAddViewData {
        val strings = context.locale
        // There is one option per role, in declaration order, keyed so that it can be matched
        // against result.roleKey.
        val roleOptions = Role.values().map {
            DropdownOptionViewData(
                key = it.key,
                name = RoleLabels.name(it, strings),
                details = null
            )
        }
        // This is null when roleKey is null or matches no role, and then the dropdown shows
        // its not-set text.
        val selectedRole = roleOptions.firstOrNull {
            it.key == result.roleKey
        }

        // A missing name shows its own error; the phone field shows one message for a missing number and
        // another for one that the server refused. Null names and a null phone are shown as empty text.
        return UserAddViewData(
            title = strings.addUserTitle(),
            isLoadingIndicatorVisible = result.isSaveInProgress,
            isPaywallRequired = result.isPaywallRequired,
            addUserButtonText = strings.addUserButtonTitle(),
            loadContactButtonText = strings.importContactLabel(),
            firstName = TextFieldViewData(
                label = strings.firstNameLabel(),
                text = result.firstName ?: "",
                error = if (result.isFirstNameMissingError) strings.firstNameRequiredError() else null,
                keyboard = KeyboardViewData("text", "words"),
            ),
            lastName = TextFieldViewData(
                label = strings.lastNameLabel(),
                text = result.lastName ?: "",
                error = if (result.isLastNameMissingError) strings.lastNameRequiredError() else null,
                keyboard = KeyboardViewData("text", "words"),
            ),
            phoneNumber = TextFieldViewData(
                label = strings.phoneNumberLabel(),
                text = result.phoneNumber ?: "",
                error = when {
                    result.isPhoneNumberMissingError -> strings.phoneNumberRequiredError()
                    result.isPhoneNumberInvalidAccordingToServer -> strings.phoneNumberInvalidError()
                    else -> null
                },
                keyboard = KeyboardViewData("phone", null),
                formatter = FormatterViewData(result.teamCountryCode)
            ),
            roleDropdown = DropdownViewData(
                label = strings.roleLabel(),
                selectedOption = selectedRole,
                notSet = strings.roleNotSetText(),
                options = roleOptions,
                error = if (result.isRoleKeyMissingError) strings.roleRequiredError() else null,
                disabled = false
            ),
            discardConfirmationDialog = DialogViewData(
                title = strings.discardTitle(),
                message = strings.discardMessage(),
                cancelButtonText = strings.cancelButton(),
                confirmButtonText = strings.discardLabel(),
                confirmButtonIsDestructive = true
            ),
            dialog = buildStatusDialog(result, strings),
            shouldConfirmDiscard = result.isModified && !result.isSaveInProgress,
        )
    }
}
