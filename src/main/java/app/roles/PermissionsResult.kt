/*
 * Holds one computed snapshot of the current user's role and each permission flag, as published by
 * PermissionsManager.
 */
package app.roles

data class PermissionsResult(
    val isSupportAgent: Boolean,
    val role: Role,
    val createAndEditClients: Boolean,
    val createAndEditDocuments: Boolean,
    val createAndEditProjects: Boolean,
    val editTimesheets: Boolean,
    val mandatoryTimesheetNotes: Boolean,
    val teamMap: Boolean,
    val manageTimesheets: Boolean,
    val manageSubscription: Boolean,
    val editPermissions: Boolean
)
