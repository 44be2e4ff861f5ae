/*
 * Holds a nullable title, text and integer index, serializable with kotlinx.serialization.
 */
package com.allator.probuild.library.documents.data.view.sections

import kotlinx.serialization.Serializable

@Serializable
data class ParagraphSectionViewData(
    val paragraphTitle: String?,
    val paragraphText: String?,
    val paragraphIndex: Int?
)
