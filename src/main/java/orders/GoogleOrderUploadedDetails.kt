/*
 * Upload record of a Google order; each field defaults to null when absent.
 */
package orders

import kotlinx.serialization.Serializable

@Serializable
data class GoogleOrderUploadedDetails(
    val createdAt: String? = null,
    val createdBy: String? = null,
    val purchaseDetails: GooglePurchaseDetails? = null,
)
