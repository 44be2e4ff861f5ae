/*
 * Defines each permission the app checks, with its default grant per role, as a fixed set of
 * singleton objects. PermissionsManager uses these defaults as the last fallback, when neither a
 * per-user grant nor the team's access settings decide a permission.
 */
package app.roles

import app.teams.userpublic.RolesData

/**
 * Because the class is sealed, every when over Permission must list all of its objects, so adding
 * one forces an update to the selectValue mapping.
 */
sealed class Permission(private val name: String, val roles: RolesData) {
    data object CreateAndEditClients : Permission(
        name = "createAndEditClients",
        roles = RolesData(
            admin = true,
            manager = true,
            worker = false,
            subcontractor = false,
        )
    )
    data object CreateAndEditProjects : Permission(
        name = "createAndEditProjects",
        roles = RolesData(
            admin = true,
            manager = true,
            worker = false,
            subcontractor = false,
        )
    )
    data object CreateAndEditDocuments : Permission(
        name = "createAndEditDocuments",
        roles = RolesData(
            admin = true,
            manager = true,
            worker = false,
            subcontractor = false,
        )
    )
    data object EditTimesheets: Permission(
        name = "editTimesheets",
        roles = RolesData(
            admin = true,
            manager = true,
            worker = true,
            subcontractor = true,
        )
    )
    /**
     * No role gets this by default, so it is on only when the team access settings or a per-user
     * grant switch it on.
     */
    data object MandatoryTimesheetNotes: Permission(
        name = "mandatoryTimesheetNotes",
        roles = RolesData(
            admin = false,
            manager = false,
            worker = false,
            subcontractor = false,
        )
    )
    data object TeamMap: Permission(
        name = "teamMap",
        roles = RolesData(
            admin = true,
            manager = true,
            worker = true,
            subcontractor = true,
        )
    )
    data object ManageTimesheets: Permission(
        name = "manageTimesheets",
        roles = RolesData(
            admin = true,
            manager = true,
            worker = false,
            subcontractor = false,
        )
    )
}
