/*
 * Holds seven optional RolesData values decoded with kotlinx.serialization and exposes each one,
 * unchanged, through one Descriptor getter.
 */
package teams.info

import app.teams.userpublic.RolesData
import kotlinx.serialization.Serializable

/**
 * Because each property has a null default, a decoded object lacking any of these keys still
 * yields an instance.
 */
@Serializable
public data class TeamInfoAccessData(
    val createAndEditClients: RolesData? = null,
    val createAndEditDocuments: RolesData? = null,
    val createAndEditProjects: RolesData? = null,
    val editTimesheets: RolesData? = null,
    val mandatoryTimesheetNotes: RolesData? = null,
    val teamMap: RolesData? = null,
    val manageTimesheets: RolesData? = null
) : Descriptor {
    /**
     * Getters pair with fields by position, not by name, and return null whenever their field is
     * absent.
     */
    override fun getLabel(): Any? = createAndEditClients
    override fun getSubtitle(): Any? = createAndEditDocuments
    override fun getColor(): Any? = createAndEditProjects
    override fun getAction(): Any? = editTimesheets
    override fun getExtra(): Any? = mandatoryTimesheetNotes
    override fun getIcon(): Any? = teamMap
    override fun getHint(): Any? = manageTimesheets
}
