/*
 * State of a phone number change request: both numbers, business country and email, validation and
 * progress flags, and an optional dialog.
 */
package app.phonechange

import app.dialog.InfoDialog

data class PhoneNumberChangeAddResult(
    val currentPhoneNumber: String?,
    val newPhoneNumber: String?,
    val businessCountryCode: String,
    val businessEmail: String?,
    val isCreateRequestAllowed: Boolean,
    val isModified: Boolean,
    val isPhoneNumberInputError: Boolean,
    val isRequestInProgress: Boolean,
    val infoDialog: InfoDialog?,
)
