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
}
