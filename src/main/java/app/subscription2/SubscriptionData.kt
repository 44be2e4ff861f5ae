/*
 * Serializable subscription record; each field defaults to null, so absent keys decode as null.
 */
package app.subscription2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import subscription.state.SubscribedStatus
import subscription.state.SubscribedType

/**
 * The fixed serial name keeps the stored type name independent of this class's package.
 */
@Serializable
@SerialName("com.allator.probuild.library.common.data.database.subscriptionCurrent.SubscriptionData")
data class SubscriptionData(
    val subscriptionType: SubscribedType? = null,
    val status: SubscribedStatus? = null,
    val orderKey: String? = null,
    val endDate: String? = null,
)
