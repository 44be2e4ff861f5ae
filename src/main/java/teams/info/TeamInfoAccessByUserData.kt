package teams.info

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input missing any key still decodes; both Descriptor type
 * arguments are this same map type.
 */
@Serializable
public data class TeamInfoAccessByUserData(
    override val createAndEditClients: Map<String, Boolean>? = null,
    override val createAndEditDocuments: Map<String, Boolean>? = null,
    override val createAndEditProjects: Map<String, Boolean>? = null,
    override val editTimesheets: Map<String, Boolean>? = null,
    override val mandatoryTimesheetNotes: Map<String, Boolean>? = null,
    override val teamMap: Map<String, Boolean>? = null,
    override val manageTimesheets: Map<String, Boolean>? = null
) : Descriptor<Map<String, Boolean>, Map<String, Boolean>>
