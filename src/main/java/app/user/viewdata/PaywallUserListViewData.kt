package app.user.viewdata

import app.model3.DialogViewData

/**
 * State of the user list behind a paywall. Sections may be empty. Instructions and both dialogs
 * are optional and are null when not shown.
 */
data class PaywallUserListViewData(
    /**
     * The title of the screen.
     */
    val title: String,
    /**
     * The text for the button to navigate to the previous screen.
     */
    val backButtonText: String,
    /**
     * Instructional text to show for managing users, if any.
     */
    val instructions: String?,
    /**
     * The sections for the user list.
     */
    val sections: List<UserListSectionViewData>,
    /**
     * The confirmation dialog to show before deleting a user, if any.
     */
    val deleteConfirmationDialog: DialogViewData?,
    /**
     * The dialog to show when deleting the user was completed.
     */
    val completionDialog: DialogViewData?,
)
