/*
 * Serializable file record whose createdAt, generation and image metadata are all optional and
 * default to null.
 */
package com.allator.probuild.library.documents.data.state

import kotlinx.serialization.Serializable

@Serializable
data class FileAnswerState constructor(
    val createdAt: String? = null,
    val generation: String? = null,
    val imageMetadata: FileAnswerMetadataState? = null,
)
