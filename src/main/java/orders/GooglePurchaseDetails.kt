/*
 * Serializable purchase record holding raw order JSON with its signature; every field defaults to
 * null.
 */
package orders

import kotlinx.serialization.Serializable

@Serializable
data class GooglePurchaseDetails(
    val productIds: List<String>? = null,
    val orderId: String? = null,
    val orderJson: String? = null,
    val signature: String? = null
)
