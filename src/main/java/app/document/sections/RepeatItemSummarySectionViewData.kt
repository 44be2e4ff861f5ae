package app.document.sections

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * View data for the summary section for a repeat item.
 */
@Serializable
@SerialName("com.allator.probuild.library.documents.data.view.sections.RepeatItemSummarySectionViewData")
data class RepeatItemSummarySectionViewData(
    val summaryTotal: SummaryTotalViewData?,
    val payments: List<SummaryPaymentViewData>?,
    val summaryDue: SummaryDueViewData?,
)
