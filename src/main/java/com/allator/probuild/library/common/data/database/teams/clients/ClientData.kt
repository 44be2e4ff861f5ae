/*
 * Serializable client record of contact details, notes and an optional nested address location.
 */
package com.allator.probuild.library.common.data.database.teams.clients

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so any omitted key decodes as absent.
 */
@Serializable
data class ClientData(
    val createdAt: String? = null,
    val createdBy: String? = null,
    val name: String? = null,
    val email: String? = null,
    val mobilePhone: String? = null,
    val homePhone: String? = null,
    val notes: String? = null,
    val location: AddressLocationData? = null
) {

    companion object{

    }
}
