/*
 * Holds one element answer with optional fields for text, number, boolean, attached files and
 * client and contract keys. Every field defaults to null.
 */
package app.answers

import app.files.answer.FileElementAnswerFileData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName fixes the serialized type name, so moving or renaming this class leaves stored
 * data readable.
 */
@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.documents.ElementAnswerValueData")
data class ElementAnswerValueData(
    val value: String? = null,
    val valueString: String? = null,
    val valueNumber: Double? = null,
    val valueBoolean: Boolean? = null,
    val files: Map<String, FileElementAnswerFileData>? = null,
    val clientKey: String? = null,
    val contractKey: String? = null
)
