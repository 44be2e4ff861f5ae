/*
 * Serializable, mutable record of a team's postal address.
 */
package com.allator.probuild.library.common.data.database.teams.info

import kotlinx.serialization.Serializable

/**
 * Fields missing from the input deserialize as null.
 */
@Serializable
data class TeamInfoAddressData(
    var address: String? = null,
    var city: String? = null,
    var province: String? = null,
    var postalCode: String? = null,
)
