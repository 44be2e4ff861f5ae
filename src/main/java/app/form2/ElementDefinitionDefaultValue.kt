/*
 * Wraps one optional Double default, which is null when no number is set.
 */
package app.form2

data class ElementDefinitionDefaultValue(
    val valueNumber: Double? = null,
)
