/*
 * Serializable file details; every field defaults to null, so absent keys decode without failing.
 */
package com.allator.probuild.library.common.data.database.teams.documents.files

import kotlinx.serialization.Serializable

@Serializable
data class FileElementAnswerFileData(
    val createdAt: String? = null,
    val generation: String? = null,
    val imageMetadata: FileElementAnswerFileDataMetadata? = null
)
