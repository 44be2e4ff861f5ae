/*
 * Serializable record of a verified Google order; every field defaults to null, so decoding
 * accepts input with missing keys.
 */
package orders

import kotlinx.serialization.Serializable
import subscription.state.SubscribedType

/**
 * Only lastVerifyCheckFailed is a var, so it can be changed in place without a copy.
 */
@Serializable
data class GoogleOrderVerifiedDetails(
    val purchaseDetailsHash: String? = null,
    var lastVerifyCheckFailed: Boolean? = null,
    val subscriptionType: SubscribedType? = null,
    val orderId: String? = null,
    val productIds: List<String>? = null,
    val packageName: String? = null,
    val startDate: String? = null,
    val expiryDate: String? = null,
    val purchaseToken: String? = null,
	val linkedPurchaseToken: String? = null
)
