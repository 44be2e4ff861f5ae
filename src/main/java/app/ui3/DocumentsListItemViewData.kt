/*
 * Holds one documents list row's display values; payment status and creation date may be null.
 */
package app.ui3

import app.model3.TextWithFallbackData

data class DocumentsListItemViewData(
    val viewKey: String,
    val documentKey: String,
    val sendStatus: String,
    val paymentStatus: String?,
    val documentName: String,
    val createdAtFormatted: String?,
    val project: TextWithFallbackData,
    val client: TextWithFallbackData,
    val total: String,
)
