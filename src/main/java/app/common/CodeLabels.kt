/*
 * Turns a numeric code into a localized label, usually by passing the code's digits to
 * StringFormatter.format with a template chosen for that code.
 */
package app.common

import app.contract.LocalizedStrings
import app.contract.StringFormatter

class CodeLabels(
    private val localizedStrings: LocalizedStrings
) {

    fun labelFor(code: Int?): String? {
        // Codes 1/21, 2/22 and 3/23 share templates; 31 gets a fixed label without the number;
        // null yields null; any other code, e.g. 7, uses labelFormat().
        return when (code) {
            1, 21 -> StringFormatter.format(localizedStrings.labelOne(), code.toString())
            2, 22 -> StringFormatter.format(localizedStrings.labelTwo(), code.toString())
            3, 23 -> StringFormatter.format(localizedStrings.labelThree(), code.toString())
            31 -> localizedStrings.labelThirtyOne()
            else ->  code?.let { StringFormatter.format(localizedStrings.labelFormat(), code.toString()) }
        }
    }
}
