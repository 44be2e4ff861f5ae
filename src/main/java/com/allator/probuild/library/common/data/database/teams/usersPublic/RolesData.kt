/*
 * Four optional role flags; a missing key decodes to null, which stays distinct from an explicit
 * false.
 */
package com.allator.probuild.library.common.data.database.teams.usersPublic

import kotlinx.serialization.Serializable

@Serializable
data class RolesData(
    val admin: Boolean? = null,
    val manager: Boolean? = null,
    val subcontractor: Boolean? = null,
    val worker: Boolean? = null,
) {
    companion object
}
