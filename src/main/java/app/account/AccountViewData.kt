package app.account

import app.roles.PermissionsResult

/**
 * What the current user's permissions let the screens show. isEnabled opens every project (not
 * only the user's own) for clock-in; isVisible shows the timesheet actions; isClockedIn asks for
 * notes before clocking out; isLocationEnabled shows the team map.
 */
data class AccountViewData(
    val isEnabled: Boolean,
    val isVisible: Boolean,
    val isClockedIn: Boolean,
    val isLocationEnabled: Boolean,
    val canCreateProject: Boolean,
    val canCreateNotTimesheet: Boolean,
    val showAccessPermissions: Boolean,
    val showSubscription: Boolean,
    private val clients: Boolean,
    private val documents: Boolean,
) {
    fun hasClients(): Boolean = clients

    fun hasDocuments(): Boolean = documents

    companion object {
        fun fromPermissions(result: PermissionsResult): AccountViewData = AccountViewData(
            isEnabled = result.createAndEditProjects,
            isVisible = result.editTimesheets,
            isClockedIn = result.mandatoryTimesheetNotes,
            isLocationEnabled = result.teamMap,
            canCreateProject = result.createAndEditProjects,
            canCreateNotTimesheet = result.editTimesheets,
            showAccessPermissions = result.editPermissions,
            showSubscription = result.manageSubscription,
            clients = result.createAndEditClients,
            documents = result.createAndEditDocuments,
        )
    }
}
