/*
 * Summary of one subscription order, tying user and order keys to its type, active flag and nested
 * details.
 */
package com.allator.probuild.library.common.data.database.teams.subscriptionOrders

import kotlinx.serialization.Serializable

/**
 * Start and end dates stay plain strings, and no format is checked.
 */
@Serializable
data class SubscriptionOrdersOverviewData(
    val active: Boolean,
    val userKey: String,
    val orderKey: String,
    val subscriptionType: String,
    val startDate: String,
    val endDate: String,
    val details: SubscriptionOrdersDetailsData
)
