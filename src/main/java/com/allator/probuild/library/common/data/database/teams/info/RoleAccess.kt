package com.allator.probuild.library.common.data.database.teams.info

/**
 * The seven team permissions, each held as a value of type T (a roles map or a per-user map).
 */
interface RoleAccess<T> {
    val createAndEditClients: T?
    val createAndEditDocuments: T?
    val createAndEditProjects: T?
    val editTimesheets: T?
    val mandatoryTimesheetNotes: T?
    val teamMap: T?
    val manageTimesheets: T?
}
