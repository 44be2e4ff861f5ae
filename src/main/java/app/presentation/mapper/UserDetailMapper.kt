package app.presentation.mapper

import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.model3.KeyboardViewData
import app.model3.LabeledValueViewData
import app.model3.NumberFormatter
import app.model3.TextFieldViewData
import app.observable.ObservableValue
import app.phonecode.ButtonState
import app.phonechange.PhoneNumberChangeAddResult
import app.user.viewdata.PhoneNumberChangeAddViewData
import localize.LocalizedState
import app.contract.StringFormatter

internal class UserDetailMapper(
    localizedContextResult: ObservableValue<LocalizedState>
) : CachedViewProvider<LocalizedState, PhoneNumberChangeAddResult, PhoneNumberChangeAddViewData>(localizedContextResult) {
    /**
     * Maps the button state to an error dialog, and null means no dialog. There is no else branch,
     * so every new ButtonState case has to be handled here. Only Error carries a message, and that
     * message is put into the localized text.
     */
    private fun buildActionButton(
        context: LocalizedState,
        buttonState: ButtonState?
    ): DialogViewData? {
        return when (buttonState) {
            ButtonState.Primary -> DialogViewData(
                title = context.locale.authErrorTitle,
                message = context.locale.authErrorMessage,
                button = context.locale.ok,
                closeIcon = null,
                closeOnClickOutside = false
            )

            ButtonState.Secondary -> DialogViewData(
                title = context.locale.clockSkewTitle,
                message = context.locale.clockSkewMessage,
                button = context.locale.ok,
                closeIcon = null,
                closeOnClickOutside = false
            )

            ButtonState.Tertiary -> DialogViewData(
                title = context.locale.noInternetTitle,
                message = context.locale.noInternetMessage,
                button = context.locale.ok,
                closeIcon = null,
                closeOnClickOutside = false
            )

            ButtonState.Quaternary -> DialogViewData(
                title = context.locale.unknownErrorTitle,
                message = context.locale.unknownErrorMessage,
                button = context.locale.ok,
                closeIcon = null,
                closeOnClickOutside = false
            )

            is ButtonState.Error -> DialogViewData(
                title = context.locale.phoneChangeErrorTitle,
                message = StringFormatter.format(context.locale.phoneChangeErrorMessage, buttonState.message),
                button = context.locale.ok,
                closeIcon = null,
                closeOnClickOutside = false
            )

            is ButtonState.Custom -> DialogViewData(
                title = context.locale.phoneChangeUnavailableTitle,
                message = context.locale.phoneChangeUnavailableMessage,
                button = context.locale.ok,
                closeIcon = null,
                closeOnClickOutside = false
            )

            null -> null
        }
    }

    override fun createView(
        context: LocalizedState,
        result: PhoneNumberChangeAddResult
    ): PhoneNumberChangeAddViewData {
        val addPhoneNumberTitle = context.locale.phoneChangeTitle
        // The subtitle and the new-phone field appear only when a new phone may be entered.
        // Otherwise both are null.
        val nextStepTitle = if (result.canEnterNewPhone) {
            context.locale.next
        } else {
            null
        }
        val currentPhoneTitle = context.locale.currentPhoneLabel
        val currentPhoneText = result.currentPhoneNumber
        // The invalid-number text uses the placeholder slot and is set only while the new number
        // is invalid.
        val newPhonePlaceholder = if (result.isNewPhoneInvalid) {
            context.locale.invalidPhoneNumber
        } else {
            null
        }

        // Without a user name the fallback text replaces the formatted one. The confirm dialog is
        // always built here, with confirm and cancel labels.
        return PhoneNumberChangeAddViewData(
            title = addPhoneNumberTitle,
            subtitle = nextStepTitle,
            currentPhone = LabeledValueViewData(
                label = currentPhoneTitle,
                value = currentPhoneText
            ),
            newPhone = if (result.canEnterNewPhone) {
                // A missing new number is shown as empty text. The mask follows the result's phone
                // format.
                TextFieldViewData(
                    label = context.locale.newPhoneLabel,
                    value = result.newPhoneNumber ?: "",
                    placeholder = newPhonePlaceholder,
                    keyboard = KeyboardViewData("phone", null),
                    isEnabled = true,
                    mask = NumberFormatter(result.phoneFormat)
                )
            } else {
                null
            },
            currentPhoneUserName = result.currentPhoneUserName?.let { username ->
                StringFormatter.format(context.locale.currentPhoneUserFormat, username)
            } ?: context.locale.currentPhoneUserFallback,
            notifyCurrentPhoneText = result.notifyCurrentPhone,
            currentDialog = DialogViewData(
                title = context.locale.phoneChangeDialogTitle,
                message = context.locale.phoneChangeDialogMessage,
                button = context.locale.confirm,
                closeIcon = context.locale.cancel,
                closeOnClickOutside = false
            ),
            transientAction = buildActionButton(context, result.buttonState),
            isLoading = result.isLoading,
            backIcon = context.locale.confirm
        )
    }
}
