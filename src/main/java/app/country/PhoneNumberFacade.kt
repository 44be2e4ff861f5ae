/*
 * Wraps a BasePhoneFormatter, passing the availability flag and number formatting straight through
 * without changing them.
 */
package app.country

import app.phone.BasePhoneFormatter

class PhoneNumberFacade(private val phoneNumbersApi: BasePhoneFormatter) {
    fun isAvailable(): Boolean {
        return phoneNumbersApi.isAbleToTakeCall
    }

    fun normalizeNumber(phoneNumber: String): String {
        return phoneNumbersApi.formatNumber(phoneNumber)
    }
}
