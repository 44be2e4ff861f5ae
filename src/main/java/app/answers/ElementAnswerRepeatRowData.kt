/*
 * Serializable data for one repeat row: a required Long orderWeight and a documentKey that
 * defaults to null.
 */
package app.answers

import kotlinx.serialization.Serializable

@Serializable
data class ElementAnswerRepeatRowData(
    val orderWeight: Long,
    val documentKey: String? = null
)
