/*
 * Serializable subscription tier, written and read by camel-case serial names such as
 * "proMonthly".
 */
package subscription.state

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SubscribedType {
    @SerialName("basic") BASIC,
    @SerialName("proTrial") PRO_TRIAL,
    @SerialName("proMonthly") PRO_MONTHLY,
    @SerialName("proYearly") PRO_YEARLY,
}
