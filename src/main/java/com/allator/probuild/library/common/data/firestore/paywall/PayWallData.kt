/*
 * Serializable paywall record with required teamKey and createdAt; ignore becomes null when
 * missing.
 */
package com.allator.probuild.library.common.data.firestore.paywall

import kotlinx.serialization.Serializable

@Serializable
data class PayWallData(
    val teamKey: String,
    val createdAt: String,
    val ignore: Boolean? = null
)
