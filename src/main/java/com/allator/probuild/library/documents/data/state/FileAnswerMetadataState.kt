/*
 * Serializable width and height pair, each defaulting to zero when absent.
 */
package com.allator.probuild.library.documents.data.state

import kotlinx.serialization.Serializable

@Serializable
data class FileAnswerMetadataState(
    val width: Long = 0L,
    val height: Long = 0L,
)
