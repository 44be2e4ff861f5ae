/*
 * Holds the add-user form state: entered names, phone and role key, per-field missing-value
 * errors, a server-rejected phone flag, save and paywall status, and an optional dialog.
 */
package app.phonechange

data class UserAddResult(
    val teamCountryCode: String,
    val isPaywallRequired: Boolean,
    val isModified: Boolean,
    val isSaveInProgress: Boolean,
    val firstName: String?,
    val lastName: String?,
    val phoneNumber: String?,
    val roleKey: String?,
    val isFirstNameMissingError: Boolean,
    val isLastNameMissingError: Boolean,
    val isPhoneNumberMissingError: Boolean,
    val isPhoneNumberInvalidAccordingToServer: Boolean,
    val isRoleKeyMissingError: Boolean,
    val dialog: AddUserViewModel.AuthState?,
)
