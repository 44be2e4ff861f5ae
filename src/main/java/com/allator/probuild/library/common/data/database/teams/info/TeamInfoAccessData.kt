/*
 * Holds a team's role assignments for each permission as a serializable record, exposing them
 * through the RoleAccess contract with RolesData as the value type.
 */
package com.allator.probuild.library.common.data.database.teams.info

import com.allator.probuild.library.common.data.database.teams.usersPublic.RolesData
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization accepts input that leaves out any of
 * the seven entries.
 */
@Serializable
data class TeamInfoAccessData(
    override val createAndEditClients: RolesData? = null,
    override val createAndEditDocuments: RolesData? = null,
    override val createAndEditProjects: RolesData? = null,
    override val editTimesheets: RolesData? = null,
    override val mandatoryTimesheetNotes: RolesData? = null,
    override val teamMap: RolesData? = null,
    override val manageTimesheets: RolesData? = null,
) : RoleAccess<RolesData>
