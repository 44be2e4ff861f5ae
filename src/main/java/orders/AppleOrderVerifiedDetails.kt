/*
 * Serializable record of what verifying an Apple purchase produced, with a fixed serial name that
 * does not follow the Kotlin package.
 */
package orders

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import subscription.state.SubscribedType

/**
 * Only originalTransactionId lacks a default, so decoding fails when that key is absent.
 */
@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.orders.AppleOrderVerifiedDetails")
data class AppleOrderVerifiedDetails(
    val purchaseDetailsHash: String? = null,
    val lastVerifyCheckFailed: Boolean? = null,
    val productId: String? = null,
    val subscriptionType: SubscribedType? = null,
    val transactionId: String? = null,
    // Required in the serialized form, but may be null
    val originalTransactionId: String?,
    val originalPurchaseDate: String? = null,
    val expiresDate: String? = null,
    val expirationIntent: String? = null,
    val inBillingRetryPeriod: Boolean? = null
)
