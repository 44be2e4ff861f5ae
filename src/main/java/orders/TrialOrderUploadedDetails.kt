/*
 * Serializable record of an uploaded trial order that nests TrialPurchaseDetails.
 */
package orders

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields default to null, so input with missing keys still decodes.
 */
@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.orders.TrialOrderUploadedDetails")
data class TrialOrderUploadedDetails(
    val createdAt: String? = null,
    val createdBy: String? = null,
    val supportAgentCreatedBy: String? = null,
    val purchaseDetails: TrialPurchaseDetails? = null
)
