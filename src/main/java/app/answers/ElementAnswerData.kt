/*
 * Serializable answer for one element; the answer value and the string-keyed rows both default to
 * null.
 */
package app.answers

import kotlinx.serialization.Serializable

@Serializable
data class ElementAnswerData(
    val answer: ElementAnswerValueData? = null,
    val rows: Map<String, ElementAnswerRepeatRowData>? = null
)
