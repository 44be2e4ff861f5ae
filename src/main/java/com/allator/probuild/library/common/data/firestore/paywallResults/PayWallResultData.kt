/*
 * Holds one paywall result as five required strings, encoded and decoded through
 * kotlinx.serialization.
 */
package com.allator.probuild.library.common.data.firestore.paywallResults

import kotlinx.serialization.Serializable

@Serializable
data class PayWallResultData (
    val teamKey: String,
    val createdBy: String,
    val createdAt: String,
    val paywallKey: String,
    val result: String
)
