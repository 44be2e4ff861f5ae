/*
 * Serializable holder for a trial's length in days, nested inside TrialOrderUploadedDetails.
 */
package orders

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.orders.TrialPurchaseDetails")
data class TrialPurchaseDetails(
    val totalTrialDays: Int? = null
)
