/*
 * Pairs a report name with its ordered list of sections in a serializable record.
 */
package com.allator.probuild.library.documents.data.view

import kotlinx.serialization.Serializable

@Serializable
data class DocumentReportViewData(
    val name: String,
    val sections: List<SectionViewData>
) {
    companion object
}
