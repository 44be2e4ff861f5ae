/*
 * Serializable report with a name and its sections, stored in a map under string keys.
 */
package com.allator.probuild.library.common.data.database.teams.documents.reports

import kotlinx.serialization.Serializable

@Serializable
data class DocumentReportData(
    val name : String,
    val sections: Map<String, SectionData>
)
