package teams.info

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input missing any key still decodes; the Descriptor getters
 * hand out these same maps.
 */
@Serializable
public data class TeamInfoAccessByUserData(
    val createAndEditClients: Map<String, Boolean>? = null,
    val createAndEditDocuments: Map<String, Boolean>? = null,
    val createAndEditProjects: Map<String, Boolean>? = null,
    val editTimesheets: Map<String, Boolean>? = null,
    val mandatoryTimesheetNotes: Map<String, Boolean>? = null,
    val teamMap: Map<String, Boolean>? = null,
    val manageTimesheets: Map<String, Boolean>? = null
) : Descriptor {
    override fun getLabel(): Any? = createAndEditClients
    override fun getSubtitle(): Any? = createAndEditDocuments
    override fun getColor(): Any? = createAndEditProjects
    override fun getAction(): Any? = editTimesheets
    override fun getExtra(): Any? = mandatoryTimesheetNotes
    override fun getIcon(): Any? = teamMap
    override fun getHint(): Any? = manageTimesheets
}
