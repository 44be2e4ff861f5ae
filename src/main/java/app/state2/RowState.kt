/*
 * Describes one row by its order weight, which defaults to zero, and an optional document key.
 */
package app.state2

import kotlinx.serialization.Serializable

@Serializable
data class RowState(
    val orderWeight: Long = 0L,
    val documentKey: String? = null
) {
    companion object {
    }
}
