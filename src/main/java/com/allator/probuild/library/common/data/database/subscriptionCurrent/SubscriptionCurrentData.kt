/*
 * Serializable subscription record whose type, status and end date are all plain strings.
 */
package com.allator.probuild.library.common.data.database.subscriptionCurrent

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionCurrentData(
    val subscriptionType: String,
    val status: String,
    val endDate: String
)
