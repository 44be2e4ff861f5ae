/*
 * Serializable purchase record; the explicit serial name fixes the type's serialized identifier,
 * for example a polymorphic discriminator, independent of this Kotlin package.
 */
package app.subscriptions.input

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.subscriptions.data.input.GooglePurchaseInputData")
data class GooglePurchaseInputData(
    val orderId: String?,
    val productIds: List<String>,
    val isPurchased: Boolean,
    val isAcknowledged: Boolean,
    val purchaseToken: String,
    val orderJson: String,
    val signature: String
)
