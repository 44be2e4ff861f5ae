/*
 * Holds two optional strings, required and answer, each null when not given.
 */
package app.form2

data class ElementDefinitionConditions(
    val required: String? = null,
    val answer: String? = null,
)
