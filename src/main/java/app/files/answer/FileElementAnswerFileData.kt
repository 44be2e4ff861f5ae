/*
 * Serializable file answer data holding a creation time, a generation and optional image metadata.
 * Each field defaults to null when it is missing from the input.
 */
package app.files.answer

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.documents.files.FileElementAnswerFileData")
data class FileElementAnswerFileData(
    val createdAt: String? = null,
    val generation: String? = null,
    val imageMetadata: FileElementAnswerFileDataMetadata? = null,
)
