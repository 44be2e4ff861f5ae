/*
 * Serializable address with coordinates; each field defaults to null, so incomplete records still
 * decode.
 */
package com.allator.probuild.library.common.data.database.teams.clients

import kotlinx.serialization.Serializable

@Serializable
data class AddressLocationData(
    val address: String? = null,
    val lat: Double? = null,
    val lng: Double? = null
){
    companion object
}
