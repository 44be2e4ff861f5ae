/*
 * Groups trial, Google and Apple orders into three string-keyed maps, each defaulting to null when
 * omitted.
 */
package orders

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.orders.OrdersData")
data class OrdersData(val trial: Map<String, TrialOrder>? = null, val google: Map<String, GoogleOrder>? = null, val apple: Map<String, AppleOrder>? = null)
