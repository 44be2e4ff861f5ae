/*
 * Carries a document's name, identifying keys and new-document flag as a serializable record
 * compared by value.
 */
package com.allator.probuild.library.documents.data.view

import kotlinx.serialization.Serializable

@Serializable
data class DocumentMetadataViewData(
    val name: String,
    val documentDefinitionKey: String,
    val eltaTecKey: String,
    val newDocument: Boolean
) {

    companion object
}
