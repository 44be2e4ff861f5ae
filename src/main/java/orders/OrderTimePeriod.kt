/*
 * Holds an order's optional subscription type plus start and end dates as unparsed strings, each
 * null when absent.
 */
package orders

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import subscription.state.SubscribedType

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.orders.OrderTimePeriod")
data class OrderTimePeriod(val subscriptionType: SubscribedType? = null, val startDate: String? = null, val endDate: String? = null)
