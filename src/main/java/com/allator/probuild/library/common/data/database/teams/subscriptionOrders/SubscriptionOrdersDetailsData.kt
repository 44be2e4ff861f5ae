/*
 * Serializable record of one order's details; no field has a default, so kotlinx decoding fails
 * whenever any field is missing.
 */
package com.allator.probuild.library.common.data.database.teams.subscriptionOrders

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionOrdersDetailsData(
    val autoRenewing: Boolean,
    val orderId: String,
    val packageName: String,
    val productId: String,
    val purchaseState: Double,
    val purchaseTime: Double,
    val purchaseToken: String
)
