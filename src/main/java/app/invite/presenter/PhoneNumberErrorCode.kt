/*
 * Maps a raw error name to its constant by exact, case-sensitive name match, returning null for
 * null or unmatched input.
 */
package app.invite.presenter

enum class PhoneNumberErrorCode {
    phone_number_invalid,
    phone_number_already_exists;

    companion object {
        fun fromName(value: String?): PhoneNumberErrorCode? {
            value ?: return null

            return values().find { it.name == value }
        }
    }
}
