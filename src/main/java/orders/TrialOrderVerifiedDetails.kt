/*
 * Serializable record of a verified trial order, keeping its start and expiry dates as unparsed
 * strings.
 */
package orders

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.orders.TrialOrderVerifiedDetails")
data class TrialOrderVerifiedDetails(
    val purchaseDetailsHash: String? = null,
    val startDate: String? = null,
    val expiryDate: String? = null
)
