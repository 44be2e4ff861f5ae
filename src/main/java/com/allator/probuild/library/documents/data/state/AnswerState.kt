/*
 * Serializable answer record with nullable value fields defaulting to null, so a decoded answer
 * may carry any subset, including none.
 */
package com.allator.probuild.library.documents.data.state

import kotlinx.serialization.Serializable

@Serializable
data class AnswerState(
    val valueString: String? = null,
    val valueNumber: Double? = null,
    val valueBoolean: Boolean? = null,
    val files: Map<String, FileAnswerState>? = null,
    val clientKey: String? = null,
    val contractKey: String? = null,
    val hideClientSignature: Boolean? = null,
) {
    /**
     * An empty companion lets other code add extension members called as AnswerState.name.
     */
    companion object
}
