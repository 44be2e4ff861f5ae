/*
 * Serializable, all-optional creation info and purchase details for an uploaded Apple order.
 */
package orders

import kotlinx.serialization.Serializable

@Serializable
data class AppleOrderUploadedDetails(
    val createdAt: String? = null,
    val createdBy: String? = null,
    val purchaseDetails: ApplePurchaseDetails? = null,
)
