/*
 * Holds a serializable document snapshot, with element states and nested repeat documents keyed by
 * string.
 */
package app.state2

import kotlinx.serialization.Serializable

/**
 * All properties default to null, so decoding succeeds even when every field is absent.
 */
@Serializable
data class DocumentRestoreState(
    val isSavedToDatabase: Boolean? = null,
    val isNewDocument: Boolean? = null,
    val createdBy: String? = null,
    val projectKey: String? = null,
    val documentDefinitionKey: String? = null,
    val eltaTecKey: String? = null,
    val elements: Map<String, ElementState>? = null,
    val repeatDocuments: Map<String,DocumentRestoreState>? = null
) {
    companion object {

    }
}
