package app.roles

import app.contract.LocalizedStrings

/**
 * The localized name of a team role (a post's visibility in its header).
 */
object RoleLabels {
    fun name(role: Role, strings: LocalizedStrings): String = when (role) {
        Role.ADMIN -> strings.roleAdminName()
        Role.MANAGER -> strings.roleManagerName()
        Role.WORKER -> strings.roleWorkerName()
        Role.SUBCONTRACTOR -> strings.roleSubcontractorName()
    }

    /** A role's short description (the user profile editor's role options). */
    fun details(role: Role, strings: LocalizedStrings): String = when (role) {
        Role.ADMIN -> strings.roleAdminDetails()
        Role.MANAGER -> strings.roleManagerDetails()
        Role.WORKER -> strings.roleWorkerDetails()
        Role.SUBCONTRACTOR -> strings.roleSubcontractorDetails()
    }
}
