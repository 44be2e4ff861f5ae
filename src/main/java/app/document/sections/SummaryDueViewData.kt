/*
 * Serializable amount-due data; its value, fully-paid text and color are nullable.
 */
package app.document.sections

import app.model3.ColorViewData
import kotlinx.serialization.Serializable

@Serializable
data class SummaryDueViewData(
    val amountDueLabel: String,
    val amountDueValue: String?,
    val fullyPaidText: String?,
    val fullyPaidColor: ColorViewData?,
)
