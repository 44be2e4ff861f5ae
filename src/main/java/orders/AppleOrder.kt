/*
 * Serializable Apple order with uploaded and verified details, and a check for pro-subscription
 * status.
 */
package orders

import kotlinx.serialization.Serializable

@Serializable
data class AppleOrder(
    override val active: Boolean = false,
    override val invalid: Boolean = false,
    override val timePeriod: OrderTimePeriod? = null,
    val uploadedDetails: AppleOrderUploadedDetails? = null,
    val verifiedDetails: AppleOrderVerifiedDetails? = null,
) : OrderType {
    /**
     * True only for a valid order with no time period whose product id ends in a pro suffix; a
     * null anywhere in the chain gives false.
     */
    fun isProSubscription(): Boolean = !invalid && timePeriod == null
            && uploadedDetails?.purchaseDetails?.productId
        ?.run { endsWith(".pro.yearly") || endsWith(".pro.monthly") } ?: false
}
