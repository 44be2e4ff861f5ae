/*
 * Works out what the signed-in user may do in their team and publishes it as a PermissionsResult
 * through an observable value. It observes three documents: the user's public record, which gives
 * their role; the team's access settings by role; and the per-user grants. A legacy auth value
 * flags support agents. Each arrival of a document or auth value reruns computePermissions, which
 * publishes only once all four are present. Each permission is then resolved from the per-user
 * grant, then the team setting, then the role default.
 */
package app.roles

import app.auth.LegacyAuthData
import app.auth.LifecycleAuthObserver
import app.crypto.AesCrypto
import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.data.Subscriber
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import teams.info.Descriptor
import teams.info.TeamInfoAccessByUserData
import teams.info.TeamInfoAccessData
import app.teams.userpublic.RolesData
import app.teams.userpublic.UserPublicData
import app.user.AppUser
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PermissionsManager(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    legacyAuth: LifecycleAuthObserver,
    aesCrypto: AesCrypto,
    private val appUser: AppUser,
) : Observable, ResultSource {
    /**
     * Starts null and is set only by computePermissions, so observers and hasResult see a value
     * only once a full result exists.
     */
    override val result = ObservableValue<PermissionsResult>(null)

    private val rolesListener = object : Subscriber {
        override fun onAttach(doc: CollectionDoc) {
            rolesDoc = doc
            computePermissions()
        }
    }

    private val permissionsListener = object : Subscriber {
        override fun onAttach(doc: CollectionDoc) {
            permissionsDoc = doc
            computePermissions()
        }
    }

    private val teamListener = object : Subscriber {
        override fun onAttach(doc: CollectionDoc) {
            teamDoc = doc
            computePermissions()
        }
    }

    /**
     * These fields are declared above init so that a synchronous onAttach during observeDocument
     * is not reset to null by a later initializer.
     */
    private var rolesDoc: CollectionDoc? = null
    private var permissionsDoc: CollectionDoc? = null
    private var teamDoc: CollectionDoc? = null
    private var legacyAuthData: LegacyAuthData? by LegacyAuthProperty()


    init {
        collectionStore.observeDocument(
            lifecycle = lifecycle,
            collectionRef = DbPath.UserPublic(appUser.teamKey, appUser.userKey, aesCrypto),
            collectionDocObserver = rolesListener
        )
        collectionStore.observeDocument(
            lifecycle = lifecycle,
            collectionRef = DbPath.Access(appUser.teamKey),
            collectionDocObserver = permissionsListener
        )
        collectionStore.observeDocument(
            lifecycle = lifecycle,
            collectionRef = DbPath.AccessByUser(appUser.teamKey),
            collectionDocObserver = teamListener
        )
        legacyAuth.bindLifecycle(lifecycle, onChange = { this.legacyAuthData = it })
    }

    private fun currentRole(): Role? {
        val doc = rolesDoc ?: return null
        // A document with no data still yields a role, built from a default RolesData.
        val data = doc.data as UserPublicData?
        val roles = data?.roles ?: RolesData()
        return Role.fromRolesData(roles)
    }

    private fun checkRoleDefault(permission: Permission, role: Role): Boolean? {
        return role.valueFor(permission.roles)
    }

    private fun checkPermissionsDoc(permission: Permission, role: Role): Boolean? {
        val permissionDoc = permissionsDoc ?: return null
        val data = permissionDoc.data as TeamInfoAccessData? ?: return null
        val permissionsMap = permission.selectValue(data)
        return role.valueFor(permissionsMap as RolesData?)
    }

    private fun checkTeamMap(permission: Permission, key: String): Boolean? {
        val doc = teamDoc ?: return null
        val data = doc.data as TeamInfoAccessByUserData? ?: return null

        // The selected field is read as a map from user key to grant. Only an explicit true
        // counts, so this step can grant but never revoke, and anything else falls through to the
        // team settings.
        val value = permission.selectValue(data) as Map<String, Boolean?>? ?: return null
        return if (value[key] == true) true else null
    }

    /**
     * Maps each permission to the Descriptor field that holds its setting; the same mapping serves
     * both the team settings document and the per-user document.
     */
    private fun Permission.selectValue(data: Descriptor): Any? {
        return when(this) {
            Permission.CreateAndEditClients -> data.label
            Permission.CreateAndEditDocuments -> data.subtitle
            Permission.CreateAndEditProjects -> data.color
            Permission.EditTimesheets -> data.action
            Permission.MandatoryTimesheetNotes -> data.extra
            Permission.TeamMap -> data.icon
            Permission.ManageTimesheets -> data.hint
        }
    }

    private fun hasPermission(permission: Permission): Boolean {
        // A support agent passes every check regardless of role or documents.
        if (isSupportAgent()) return true
        val role = currentRole() ?: return false
        return resolvePermission(permission, appUser.userKey, role)
    }

    // A per-user grant wins over the team's access settings, which win over the role defaults.
    private fun resolvePermission(permission: Permission, key: String, role: Role): Boolean {
        // Example: a worker checks EditTimesheets with no per-user entry, and the team settings
        // say worker = false. The team map gives null, the settings give false, and false is
        // returned before the role default of true is reached.
        return checkTeamMap(permission, key)
            ?: checkPermissionsDoc(permission, role)
            ?: checkRoleDefault(permission, role)
            ?: false
    }

    private fun isSupportAgent(): Boolean {
        val data = legacyAuthData ?: return false
        return data.isSupportAgent
    }

    /**
     * Every assignment to legacyAuthData, including the one from bindLifecycle, reruns
     * computePermissions.
     */
    private inner class LegacyAuthProperty : ObservableProperty<LegacyAuthData?>(null) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: LegacyAuthData?,
            newValue: LegacyAuthData?,
        ) {
            computePermissions()
        }
    }


    private fun computePermissions() {
        val usersDoc = rolesDoc ?: return
        val perms = permissionsDoc ?: return
        val team = teamDoc ?: return
        val authData = legacyAuthData ?: return
        // Support agents are reported as ADMIN, which also gives them manageSubscription and
        // editPermissions.
        val currentRole = if (isSupportAgent()) Role.ADMIN else currentRole()
        val r = PermissionsResult(
            isSupportAgent = isSupportAgent(),
            role = currentRole ?: return,
            createAndEditClients = hasPermission(Permission.CreateAndEditClients),
            createAndEditDocuments = hasPermission(Permission.CreateAndEditDocuments),
            createAndEditProjects = hasPermission(Permission.CreateAndEditProjects),
            editTimesheets = hasPermission(Permission.EditTimesheets),
            mandatoryTimesheetNotes = hasPermission(Permission.MandatoryTimesheetNotes),
            teamMap = hasPermission(Permission.TeamMap),
            manageTimesheets = hasPermission(Permission.ManageTimesheets),
            manageSubscription = currentRole == Role.ADMIN,
            editPermissions = currentRole == Role.ADMIN
        )
        result.setValue(r)
    }

    /**
     * Forwards every change of result to the observer and returns the function that result.observe
     * returns.
     */
    override fun observe(observer: Observer): () -> Unit {
        return result.observe { observer.onChanged() }
    }

    /**
     * Checks an arbitrary role table against the current role alone, skipping per-user grants and
     * team settings. A null table, or no role document yet, gives false.
     */
    fun canPerform(roles: RolesData?): Boolean {
        if (isSupportAgent()) return true
        if (roles == null) return false
        val role = currentRole() ?: return false
        return when (role) {
            Role.ADMIN -> roles.admin == true
            Role.MANAGER -> roles.manager == true
            Role.WORKER -> roles.worker == true
            Role.SUBCONTRACTOR -> roles.subcontractor == true
        }
    }

    /**
     * True once computePermissions has published a first result.
     */
    override fun hasResult(): Boolean {
        return result.value != null
    }
}
