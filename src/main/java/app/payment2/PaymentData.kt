/*
 * Serializable payment record whose fields all default to null, so any may be absent when decoded.
 */
package app.payment2

import kotlinx.serialization.Serializable

@Serializable
data class PaymentData(
    val deletedAt: String? = null,
    val createdAt: String? = null,
    val createdBy: String? = null,
    val amount: Double? = null,
    val method: String? = null,
    val paidAt: String? = null,
    val notes: String? = null,
)
