/*
 * A stored order bought through Google, with its upload and verification details.
 */
package orders

import kotlinx.serialization.Serializable

/**
 * Defaults let absent fields decode.
 */
@Serializable
data class GoogleOrder(
    override val active: Boolean = false,
    override val invalid: Boolean = false,
    override val timePeriod: OrderTimePeriod? = null,
    val uploadedDetails: GoogleOrderUploadedDetails? = null,
    val verifiedDetails: GoogleOrderVerifiedDetails? = null,
) : OrderType
