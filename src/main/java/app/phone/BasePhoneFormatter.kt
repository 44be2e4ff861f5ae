package app.phone

/**
 * Platform side of phone numbers: formatting for display, and whether the device can call or
 * text.
 */
abstract class BasePhoneFormatter {
    abstract val isAbleToTakeCall: Boolean

    abstract fun formatNumber(phoneNumber: String): String
}
