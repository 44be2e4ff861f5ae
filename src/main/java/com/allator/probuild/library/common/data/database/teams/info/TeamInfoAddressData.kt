package com.allator.probuild.library.common.data.database.teams.info

import kotlinx.serialization.Serializable

/**
 * All parts default to null, so a partial or empty address still deserializes.
 */
@Serializable
data class TeamInfoAddressData(
    val address: String? = null,
    val city: String? = null,
    val province: String? = null,
    val postalCode: String? = null,
)
