/*
 * Holds a serializable paragraph section with an optional title and text, both defaulting to null.
 */
package com.allator.probuild.library.common.data.database.teams.documents.reports.sections

import kotlinx.serialization.Serializable

@Serializable
data class ParagraphSectionData(
    val paragraphTitle: String? = null,
    val paragraphText: String? = null
)
