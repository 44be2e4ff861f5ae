package teams.info

import app.teams.userpublic.RolesData
import kotlinx.serialization.Serializable

/**
 * Mirrors TeamInfoAccessByUserData field for field, but with RolesData values; absent keys also
 * decode to null.
 */
@Serializable
public data class TeamInfoAccessData(
    override val createAndEditClients: RolesData? = null,
    override val createAndEditDocuments: RolesData? = null,
    override val createAndEditProjects: RolesData? = null,
    override val editTimesheets: RolesData? = null,
    override val mandatoryTimesheetNotes: RolesData? = null,
    override val teamMap: RolesData? = null,
    override val manageTimesheets: RolesData? = null
) : Descriptor<RolesData, RolesData>
