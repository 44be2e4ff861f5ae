/*
 * Serializable pair of optional Strings for estimate and invoice; a missing key decodes to null.
 */
package com.allator.probuild.library.common.data.database.teams.contracts

import kotlinx.serialization.Serializable

@Serializable
data class DefaultContractsData(
    val estimate: String? = null,
    val invoice: String? = null
)
