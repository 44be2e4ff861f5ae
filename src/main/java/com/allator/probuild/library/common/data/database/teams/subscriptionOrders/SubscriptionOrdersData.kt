/*
 * Serializable holder with an optional google map of string-keyed entries, defaulting to null.
 */
package com.allator.probuild.library.common.data.database.teams.subscriptionOrders

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionOrdersData(
    val google: Map<String, SubscriptionOrdersOverviewData>? = null
)
