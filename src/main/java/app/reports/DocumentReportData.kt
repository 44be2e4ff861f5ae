package app.reports

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A document's report: its name and its sections by key. Both fields are required.
 */
@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.documents.reports.DocumentReportData")
data class DocumentReportData(
    val name: String,
    val sections: Map<String, SectionData>
)
