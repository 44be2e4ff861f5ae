package app.dialog

/**
 * The dialog that a phone-number change request leaves on its form (PhoneNumberChangeAddResult.infoDialog), until
 * PhoneNumberActions consumes it: the request sent (to the business's email), or why it was not.
 */
sealed class InfoDialog {
    data class Success(val businessEmail: String) : InfoDialog()
    data object AuthError : InfoDialog()
    data object ClockSkew : InfoDialog()
    data object NetworkError : InfoDialog()
    data object AlreadyExists : InfoDialog()
    data object Unknown : InfoDialog()
}
