/*
 * Builds a tel: URI by prefixing the phone number as given.
 */
package app.common

abstract class PhoneUris {

    companion object {
        fun toTelUri(phoneNumber: String): String {
            return "tel:${phoneNumber}"
        }
    }
}
