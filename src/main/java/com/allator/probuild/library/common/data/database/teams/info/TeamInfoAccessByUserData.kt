/*
 * Holds one optional string-to-Boolean map per permission and serializes the set with
 * kotlinx.serialization, implementing RoleAccess with its type argument set to these maps.
 */
package com.allator.probuild.library.common.data.database.teams.info

import kotlinx.serialization.Serializable

/**
 * Every map defaults to null, so a field missing from the input decodes as null rather than as an
 * empty map.
 */
@Serializable
data class TeamInfoAccessByUserData(
    override val createAndEditClients: Map<String, Boolean>? = null,
    override val createAndEditDocuments: Map<String, Boolean>? = null,
    override val createAndEditProjects: Map<String, Boolean>? = null,
    override val editTimesheets: Map<String, Boolean>? = null,
    override val mandatoryTimesheetNotes: Map<String, Boolean>? = null,
    override val teamMap: Map<String, Boolean>? = null,
    override val manageTimesheets: Map<String, Boolean>? = null
): RoleAccess<Map<String, Boolean>>
