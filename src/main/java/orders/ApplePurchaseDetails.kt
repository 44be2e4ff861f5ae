/*
 * Serializable holder for raw Apple purchase input; every field defaults to null, so decoding
 * accepts any subset.
 */
package orders

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.orders.ApplePurchaseDetails")
data class ApplePurchaseDetails(
    val productId: String? = null,
    val originalTransactionIdentifier: String? = null,
    val receipt: String? = null
)
