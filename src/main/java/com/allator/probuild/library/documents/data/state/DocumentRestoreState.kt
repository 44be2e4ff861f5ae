/*
 * Kotlinx-serializable snapshot for restoring a document, nesting repeat documents of the same
 * shape by string key.
 */
package com.allator.probuild.library.documents.data.state

import kotlinx.serialization.Serializable

/**
 * Every field is nullable and defaults to null, so decoding accepts input that omits any of them.
 */
@Serializable
data class DocumentRestoreState(
    val isNewDocument: Boolean? = null,
    val createdBy: String? = null,
    val projectKey: String? = null,
    val documentDefinitionKey: String? = null,
    val eltaTecKey: String? = null,
    val elements: Map<String, ElementState>? = null,
    val repeatDocuments: Map<String, DocumentRestoreState>? = null
)
