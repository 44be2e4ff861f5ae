/*
 * Serializable image dimensions for a file answer. Width and height decode to 0 when they are
 * absent from the input.
 */
package app.files.answer

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.documents.files.FileElementAnswerFileDataMetadata")
data class FileElementAnswerFileDataMetadata(
    val width: Long = 0,
    val height: Long = 0,
)
