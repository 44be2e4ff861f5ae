package app.user.viewdata

import app.model3.DialogViewData
import app.model3.DropdownViewData
import app.model3.TextFieldViewData

/**
 * State of the add-user screen. Name, phone and role inputs are always present. The discard dialog
 * is always built, and shouldConfirmDiscard decides whether it is used. isPaywallRequired marks
 * that a paywall comes before continuing.
 */
data class UserAddViewData(
    /**
     * The title of the screen.
     */
    val title: String,
    /**
     * Whether to show a loading indicator.
     */
    val isLoadingIndicatorVisible: Boolean,
    /**
     * Whether a paywall is required before continuing.
     */
    val isPaywallRequired: Boolean,
    /**
     * The text for the button to add the user.
     */
    val addUserButtonText: String,
    /**
     * The text for the button to load a contact.
     */
    val loadContactButtonText: String,
    /**
     * The first name field.
     */
    val firstName: TextFieldViewData,
    /**
     * The last name field.
     */
    val lastName: TextFieldViewData,
    /**
     * The phone number field.
     */
    val phoneNumber: TextFieldViewData,
    /**
     * The role dropdown.
     */
    val roleDropdown: DropdownViewData,
    /**
     * The discard confirmation dialog.
     */
    val discardConfirmationDialog: DialogViewData,
    /**
     * The dialog to show, if any.
     */
    val dialog: DialogViewData?,
    /**
     * Whether to confirm before discarding changes.
     */
    val shouldConfirmDiscard: Boolean,
)
