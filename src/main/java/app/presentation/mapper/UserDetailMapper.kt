/*
 * Maps the state of a phone-number change request, with the current localized strings, into the
 * change screen's view data. createView builds the fields, texts and an always-built discard
 * dialog, and hands any request-outcome dialog to buildInfoDialog. isCreateRequestAllowed gates
 * the send button, the new-number field and the request message. A shown info dialog or a request
 * in flight stops the discard confirmation.
 */
package app.presentation.mapper

import app.dialog.InfoDialog
import app.instance.view.CachedViewProvider
import app.model3.DialogViewData
import app.model3.FormatterViewData
import app.model3.KeyboardViewData
import app.model3.LabeledValueViewData
import app.model3.TextFieldViewData
import app.observable.ObservableValue
import app.phonechange.PhoneNumberChangeAddResult
import app.user.viewdata.PhoneNumberChangeAddViewData
import localize.LocalizedState
import app.contract.LocalizedStrings
import app.contract.StringFormatter

internal class UserDetailMapper(
    localizedContextResult: ObservableValue<LocalizedState>
) : CachedViewProvider<LocalizedState, PhoneNumberChangeAddResult, PhoneNumberChangeAddViewData>(localizedContextResult) {
    /**
     * Maps the request's info dialog, and null means no dialog. Only a sent request carries a value, the
     * business's email that the confirmation goes to.
     */
    private fun buildInfoDialog(
        strings: LocalizedStrings,
        infoDialog: InfoDialog?
    ): DialogViewData? {
        // This when has no else, so every InfoDialog case must be listed. A new case will not
        // compile until it gets a title and message here.
        val (title, message) = when (infoDialog) {
            is InfoDialog.Success ->
                strings.phoneChangeSentTitle() to StringFormatter.format(strings.phoneChangeSentMessage(), infoDialog.businessEmail)
            InfoDialog.AuthError -> strings.authErrorTitle() to strings.authErrorMessage()
            InfoDialog.ClockSkew -> strings.clockSkewTitle() to strings.clockSkewMessage()
            InfoDialog.NetworkError -> strings.noInternetTitle() to strings.noInternetMessage()
            InfoDialog.AlreadyExists -> strings.phoneChangeUnavailableTitle() to strings.phoneChangeUnavailableMessage()
            InfoDialog.Unknown -> strings.unknownErrorTitle() to strings.unknownErrorMessage()
            // Returning here skips building the dialog, so no outcome means no dialog.
            null -> return null
        }
        // Every outcome dialog, success or error, shares one non-destructive OK button and no
        // confirm button.
        return DialogViewData(
            title = title,
            message = message,
            cancelButtonText = strings.okText(),
            confirmButtonText = null,
            confirmButtonIsDestructive = false
        )
    }

    override fun createView(
        context: LocalizedState,
        result: PhoneNumberChangeAddResult
    ): PhoneNumberChangeAddViewData {
        // The request message needs both isCreateRequestAllowed and an email; otherwise it falls
        // back to the no-email text. Example: allowed but businessEmail null gives the no-email
        // text, and the same text appears when not allowed even with an email set. Discard
        // confirmation needs edits, no request in flight and no info dialog. Example: after a
        // network error on an edited form, the error dialog is shown and shouldConfirmDiscard is
        // false.
        val strings = context.locale
        // The send button and the new-phone field appear only when a request may be made (the business has a
        // valid email for its confirmation).
        return PhoneNumberChangeAddViewData(
            title = strings.phoneChangeTitle(),
            createButtonText = if (result.isCreateRequestAllowed) strings.phoneChangeSendButton() else null,
            currentPhoneNumber = LabeledValueViewData(
                label = strings.currentPhoneLabel(),
                value = result.currentPhoneNumber
            ),
            newPhoneNumber = if (result.isCreateRequestAllowed) {
                // The entered number shows as empty text until one exists. The error shows only
                // when the input is flagged, and formatting follows the business's country code.
                TextFieldViewData(
                    label = strings.newPhoneLabel(),
                    text = result.newPhoneNumber ?: "",
                    error = if (result.isPhoneNumberInputError) strings.phoneNumberInvalidError() else null,
                    keyboard = KeyboardViewData("phone", null),
                    formatter = FormatterViewData(result.businessCountryCode)
                )
            } else {
                // A null field hides the new-number input when no request may be made.
                null
            },
            changeRequestMessage = result.businessEmail?.takeIf { result.isCreateRequestAllowed }
                ?.let { StringFormatter.format(strings.phoneChangeRequestMessage(), it) }
                ?: strings.phoneChangeNoEmailMessage(),
            isLoadingIndicatorVisible = result.isRequestInProgress,
            discardConfirmationDialog = DialogViewData(
                title = strings.discardTitle(),
                message = strings.discardMessage(),
                cancelButtonText = strings.cancelButton(),
                confirmButtonText = strings.discardLabel(),
                confirmButtonIsDestructive = true
            ),
            infoDialog = buildInfoDialog(strings, result.infoDialog),
            shouldConfirmDiscard = result.isModified && !result.isRequestInProgress && result.infoDialog == null,
            cancelButtonText = strings.cancelButton(),
        )
    }
}
