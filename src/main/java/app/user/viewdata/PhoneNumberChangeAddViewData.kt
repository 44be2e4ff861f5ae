package app.user.viewdata

import app.model3.DialogViewData
import app.model3.LabeledValueViewData
import app.model3.TextFieldViewData

/**
 * State of the change-add phone number screen. The discard confirmation dialog is always built,
 * and shouldConfirmDiscard decides whether it is used. createButtonText and newPhoneNumber are
 * null when not offered.
 */
data class PhoneNumberChangeAddViewData(
    /**
     * The title for the change add phone number screen.
     */
    val title: String,
    /**
     * The text for the create button, if any.
     */
    val createButtonText: String?,
    /**
     * The current phone number.
     */
    val currentPhoneNumber: LabeledValueViewData,
    /**
     * The new phone number, if appropriate.
     */
    val newPhoneNumber: TextFieldViewData?,
    /**
     * The message to show to indicate that the phone number change was requested.
     */
    val changeRequestMessage: String,
    /**
     * Whether to show the "loading" indicator.
     */
    val isLoadingIndicatorVisible: Boolean,
    /**
     * The confirmation dialog to show when discarding changes.
     */
    val discardConfirmationDialog: DialogViewData,
    /**
     * The dialog to show, if any.
     */
    val infoDialog: DialogViewData?,
    /**
     * Whether to confirm before discarding changes.
     */
    val shouldConfirmDiscard: Boolean,
    /**
     * The text for the button to cancel the change request.
     */
    val cancelButtonText: String,
)
