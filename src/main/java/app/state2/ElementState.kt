/*
 * Stores one element's restore state; validationChecked is required when decoding, while answer
 * and rows are optional.
 */
package app.state2

import kotlinx.serialization.Serializable

@Serializable
data class ElementState(
    val validationChecked: Boolean,
    val answer: AnswerState? = null,
    val rows: MutableMap<String, RowState>? = null
) {
    companion object {
    }
}
