/*
 * Report content made serializable with kotlinx. SerialName fixes the descriptor name, so it stays
 * the same if this class is moved or renamed.
 */
package app.viewdata2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.library.documents.data.view.DocumentReportViewData")
data class DocumentReportViewData(
    val filename: String?,
    val name: String,
    val sections: List<SectionViewData>,
)
