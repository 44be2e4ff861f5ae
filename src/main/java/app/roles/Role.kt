/*
 * Lists the four team roles and converts between them, their string keys and the RolesData flag
 * form.
 */
package app.roles

import app.teams.userpublic.RolesData
import kotlinx.serialization.Serializable

@Serializable
enum class Role {
    ADMIN,
    MANAGER,
    WORKER,
    SUBCONTRACTOR;

    companion object {
        fun toRolesData(roles: Set<Role>) = RolesData(
            admin = roles.contains(ADMIN),
            manager = roles.contains(MANAGER),
            subcontractor = roles.contains(SUBCONTRACTOR),
            worker = roles.contains(WORKER)
        )

        /**
         * Picks the highest set flag in the order admin, manager, worker, and falls back to
         * SUBCONTRACTOR even when no flag is set. For example, manager and worker both true gives
         * MANAGER.
         */
        fun fromRolesData(role: RolesData) = when {
            role.admin == true -> ADMIN
            role.manager == true -> MANAGER
            role.worker == true -> WORKER
            else -> SUBCONTRACTOR
        }

        /**
         * Unknown keys give null; the key property below is the inverse.
         */
        fun fromKey(key: String) = when (key) {
            "admin" -> ADMIN
            "manager" -> MANAGER
            "subcontractor" -> SUBCONTRACTOR
            "worker" -> WORKER
            else -> null
        }

        fun toRoleList(rolesData: RolesData) = listOf(
            ADMIN.takeIf { rolesData.admin == true },
            MANAGER.takeIf { rolesData.manager == true },
            WORKER.takeIf { rolesData.worker == true },
            SUBCONTRACTOR.takeIf { rolesData.subcontractor == true },
        ).filterNotNull()
    }

    val key
        get() = when (this) {
            ADMIN -> "admin"
            MANAGER -> "manager"
            SUBCONTRACTOR -> "subcontractor"
            WORKER -> "worker"
        }

    /**
     * Returns null when the table or this role's flag is missing, which lets PermissionsManager
     * fall through to its next source.
     */
    fun valueFor(rolesData: RolesData?): Boolean? {
        return when (this) {
            ADMIN -> rolesData?.admin
            MANAGER -> rolesData?.manager
            WORKER -> rolesData?.worker
            SUBCONTRACTOR -> rolesData?.subcontractor
        }
    }
}
