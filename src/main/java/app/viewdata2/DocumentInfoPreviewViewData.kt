/*
 * Preview header data: client and project each carry a label, a name with fallback text and a
 * nullable key, then the history entries.
 */
package app.viewdata2

import app.model3.TextWithFallbackData

data class DocumentInfoPreviewViewData(
    val title: String,
    val clientLabel: String,
    val clientName: TextWithFallbackData,
    val clientKey: String?,
    val projectLabel: String,
    val projectName: TextWithFallbackData,
    val projectKey: String?,
    val historyHeader: String,
    val history: List<DocumentInfoPreviewHistoryItemViewData>,
)
