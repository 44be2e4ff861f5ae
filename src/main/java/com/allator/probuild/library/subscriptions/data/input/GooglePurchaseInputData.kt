/*
 * Carries one purchase's order details, plus its raw order JSON and signature, as an immutable
 * serializable value.
 */
package com.allator.probuild.library.subscriptions.data.input

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding needs every key present; only developerPayload accepts null.
 */
@Serializable
data class GooglePurchaseInputData(
    val orderId: String,
    val packageName: String,
    val sku: String,
    val purchaseTime: Long,
    val purchaseToken: String,
    val isAutoRenewing: Boolean,
    val isAcknowledged: Boolean,
    val developerPayload: String?,
    val orderJson: String,
    val signature: String
)
