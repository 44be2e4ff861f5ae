/*
 * Serializable image size; a missing width or height decodes as zero.
 */
package com.allator.probuild.library.common.data.database.teams.documents.files

import kotlinx.serialization.Serializable

@Serializable
data class FileElementAnswerFileDataMetadata(
    val width: Long = 0,
    val height: Long = 0
)
