package app.country

import phonenumbers.BasePhoneFormatter

/**
 * Every call is passed unchanged to the injected formatter, with no added logic.
 */
class PhoneNumberFacade(private val phoneNumbersApi: BasePhoneFormatter) {
    fun isAvailable(): Boolean {
        return phoneNumbersApi.isAvailable()
    }

    fun normalizeNumber(phoneNumber: String): String {
        return phoneNumbersApi.normalizeNumber(phoneNumber)
    }
}
