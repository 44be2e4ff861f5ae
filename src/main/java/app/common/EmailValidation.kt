package app.common

import com.allator.probuild.app.util.PhoneUtils

/** Whether a business or user email has the form of an address (an empty one has not). */
object EmailValidation {
    fun isValid(email: String?): Boolean = PhoneUtils.isValidEmail(email)
}
