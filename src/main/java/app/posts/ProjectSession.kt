/*
 * Edits one project document through properties held in saved state, with fallbacks read from the
 * loaded store value, and writes them back as one batch. Store changes arrive through the listener
 * and saved-state changes through the callback passed to SavedStateDelegates; both reach
 * refreshIfNeeded, which notifies the registered observers. saveIfNeeded builds a WriteBatch from
 * the current property values through createSaver and commits it. It clears saved state only when
 * the commit succeeds, so edits survive a failed save.
 */
package app.posts

import com.allator.probuild.library.common.data.database.teams.clients.AddressLocationData
import app.common.DateUtils
import app.data.DataStore
import app.data.DbPath
import app.data.WriteBatch
import app.lifecycle.Lifecycle
import com.allator.probuild.library.common.data.database.teams.projects.ProjectData
import com.allator.probuild.library.common.data.database.teams.projects.ProjectUserData
import com.allator.probuild.library.common.data.database.teams.projects.ProjectUserStateData as ProjectUserState2
import app.observable.ObserverSet
import app.observe.Observable
import app.observe.Observer
import app.phonechange.UserListViewModel
import app.roles.Role as Role2
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.store3.ItemStoreObserver
import app.store3.LiveCollection
import app.user.AppUser
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

class ProjectSession(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    savedState: SavedStateRegistry,
    private val appUser: AppUser,
    projectKey: String?,
) : Observable {
    /**
     * Saved state is keyed by both team and user, so pending edits belong to this user in this
     * team.
     */
    private val stateDelegates = SavedStateDelegates(savedState, ResourceKey.UserPreferenceKey(appUser.teamKey(), appUser.userKey()), ::onStateChanged)
    var archivedAt: String? by stateDelegates.providePropertyWithFallback { readArchivedAt(this) }
    var archivedBy: String? by stateDelegates.providePropertyWithFallback { readArchivedBy(this) }
    var clientKey: String? by stateDelegates.providePropertyWithFallback { readClientKey(this) }
    var createdAt: String? by stateDelegates.providePropertyWithFallback { readCreatedAt(this) }
    var createdBy: String? by stateDelegates.providePropertyWithFallback { readCreatedBy(this) }
    var deletedAt: String? by stateDelegates.providePropertyWithFallback { readDeletedAt(this) }
    var deletedBy: String? by stateDelegates.providePropertyWithFallback { readDeletedBy(this) }
    var description: String? by stateDelegates.providePropertyWithFallback { readDescription(this) }
    var lastModifiedAt: String? by stateDelegates.providePropertyWithFallback { readLastModifiedAt(this) }
    /**
     * The fallback reads the current user's entry in userStates, not a project-wide field.
     */
    var lastReadPostKey: String? by stateDelegates.providePropertyWithFallback { readLastReadPostKey(this) }
    var location: AddressLocationData? by stateDelegates.serializedWithFallback(serializer = AddressLocationData.serializer()) { readLocation(this) }
    var name: String? by stateDelegates.providePropertyWithFallback { readName(this) }
    /**
     * With no stored status, a new project falls back to LEAD and an existing one to null.
     */
    var status: ProjectStatus? by stateDelegates.serializedWithFallback(serializer = ProjectStatus.serializer()) { readStatusOrLead(this) }
    /**
     * For a new project the fallback is a map holding only the current user, so the creator is
     * listed as a member before the first save.
     */
    var users: Map<String, ProjectUserData>? by stateDelegates.serializedWithFallback(serializer = MapSerializer(String.serializer(), ProjectUserData.serializer())) { readUsersOrOwner(this) }

    /**
     * Inside initializers, projectKey is the constructor parameter, so isNewProject is true
     * exactly when no key was passed and a fresh id came from the data store.
     */
    val projectKey: String = projectKey ?: collectionStore.databaseId
    val isNewProject = projectKey == null

    private val observers = ObserverSet<Observer>()

    /**
     * Points at the project document under the current team, using the resolved projectKey.
     */
    private var liveStore = LiveCollection(
        lifecycle,
        DbPath.Project(appUser.teamKey(), this.projectKey),
        collectionStore,
        ProjectData()
    )
    /**
     * Forwards every store change to onStoreChanged and ignores the changed value.
     */
    private val listener = object : ItemStoreObserver {
        override fun onChanged(value: Any?) {
            this@ProjectSession.onStoreChanged()
        }
    }

    /**
     * The project document as ProjectData (LiveCollection holds it untyped).
     */
    private val store = object {
        // Casts on each read, relying on the collection having been created with a ProjectData
        // value.
        val value: ProjectData get() = liveStore.value as ProjectData
        val isLoaded: Boolean get() = liveStore.isLoaded
        fun observe(observer: ItemStoreObserver) = liveStore.observe(observer)
        fun createSaveFlow(value: ProjectData) = liveStore.createSaveFlow(value)
    }

    init {
        // Runs after listener and store are initialized, because property initializers execute in
        // declaration order before this block.
        store.observe(listener)
    }

    /**
     * Returns null when the role is unknown or users is not yet available. Admins always pass, and
     * anyone else needs an entry in users. Example: users = {"u1": …}, key "u2", non-admin role
     * gives false.
     */
    fun hasAccess(userKey: String, role: Role2?): Boolean? {
        if (role == null) return null
        return when (val userMap = users) {
            null -> null
            else -> role == Role2.ADMIN || userMap.containsKey(userKey)
        }
    }

    /**
     * Stays false until the store has loaded, so an unloaded project is not taken as deleted.
     * After delete(), both conditions hold.
     */
    fun isDeletedOrEmpty(): Boolean = store.isLoaded && (users.isNullOrEmpty() || deletedAt != null)
    fun hasUnsavedChanges(): Boolean = stateDelegates.hasChanges()

    /**
     * Only moves the marker forward, comparing keys as strings. With current "b", "c" is saved and
     * "a" is ignored, so the result depends on keys sorting in posting order.
     */
    suspend fun updateLastRead(lastSeenPostKey: String) {
        val currentKey = lastReadPostKey
        if (currentKey == null || lastSeenPostKey > currentKey) {
            lastReadPostKey = lastSeenPostKey
            saveIfNeeded()
        }
    }

    /**
     * Keeps users whose state has no deletedAt and who are either admins or keys of the project's
     * users map.
     */
    fun findUserKeysWithAccess(userList: UserListViewModel): Set<String> {
        val adminKeys = users?.keys.orEmpty()
        return userList.getUsers()
            .filter {
                it.state.deletedAt == null
                        && (it.details.role == Role2.ADMIN || adminKeys.contains(it.userKey))
            }
            .map { it.userKey }
            .toSet()
    }

    /**
     * Commits even when nothing changed, since createSaver always builds a full document.
     */
    suspend fun saveIfNeeded(): Boolean {
        val result = createSaver().commit()
        if (result) {
            stateDelegates.clear()
        }
        return result
    }

    /**
     * Copies the stored userStates so that other users' entries are kept, and overwrites only the
     * current user's lastReadPostKey.
     */
    fun createSaver(): WriteBatch {
        val userStates = (store.value.userStates ?: mapOf()).toMutableMap()
        userStates[appUser.userKey()] = ProjectUserState2(lastReadPostKey)
        // Every field comes from the properties, so pending saved-state edits win over stored
        // values, and unedited fields are filled in by their fallbacks.
        val saver = store.createSaveFlow(
            store.value.copy(
            createdAt = createdAt,
            createdBy = createdBy,
            archivedAt = archivedAt,
            archivedBy = archivedBy,
            deletedAt = deletedAt,
            deletedBy = deletedBy,
            name = name,
            description = description,
            clientKey = clientKey,
            location = location,
            status = status,
            lastModifiedAt = lastModifiedAt,
            userStates = userStates,
            users = users
        ))
        // A new project also needs its posts collection.
        if (isNewProject) {
            // Here projectKey is the property, so a generated id is used for the posts path as
            // well.
            saver.ensureCollection(DbPath.Posts(appUser.teamKey(), projectKey))
        }
        return saver
    }

    suspend fun archive(): Boolean {
        // The archive time and the archiving user are saved together in one commit.
        archivedAt = DateUtils.nowIso()
        archivedBy = appUser.userKey()
        return saveIfNeeded()
    }

    /**
     * The save result is discarded, so a failed commit leaves the edit pending in saved state.
     */
    suspend fun markModified() {
        lastModifiedAt = DateUtils.nowIso()
        saveIfNeeded()
    }

    suspend fun unarchive(): Boolean {
        archivedAt = null
        archivedBy = null
        return saveIfNeeded()
    }

    /**
     * Emptying users and setting deletedAt makes isDeletedOrEmpty true once the save lands; the
     * document itself is kept.
     */
    suspend fun delete(): Boolean {
        users = mapOf()
        deletedAt = DateUtils.nowIso()
        deletedBy = appUser.userKey()
        return saveIfNeeded()
    }

    override fun hasResult(): Boolean = store.isLoaded

    override fun observe(observer: Observer) = observers.addCallback(observer)

    private fun onStoreChanged() {
        refreshIfNeeded()
    }

    private fun onStateChanged() {
        refreshIfNeeded()
    }

    /**
     * Because isDeletedOrEmpty also requires a loaded store, observers are notified only after the
     * first load.
     */
    private fun refreshIfNeeded() {
        if (hasResult() || isDeletedOrEmpty()) {
            observers.forEachCallback { it.onChanged() }
        }
    }

    private companion object {
        fun readArchivedAt(p: ProjectSession) = p.store.value.archivedAt
        fun readArchivedBy(p: ProjectSession) = p.store.value.archivedBy
        fun readLastModifiedAt(p: ProjectSession) = p.store.value.lastModifiedAt
        fun readClientKey(p: ProjectSession) = p.store.value.clientKey
        fun readCreatedAt(p: ProjectSession) = p.store.value.createdAt
        fun readCreatedBy(p: ProjectSession) = p.store.value.createdBy
        fun readDeletedAt(p: ProjectSession) = p.store.value.deletedAt
        fun readDeletedBy(p: ProjectSession) = p.store.value.deletedBy
        fun readDescription(p: ProjectSession) = p.store.value.description
        fun readLastReadPostKey(p: ProjectSession) = p.store.value.userStates?.get(p.appUser.userKey())?.lastReadPostKey
        fun readLocation(p: ProjectSession) = p.store.value.location
        /**
         * Example: no stored status on a new project gives LEAD, while on an existing project it
         * gives null.
         */
        fun readStatusOrLead(p: ProjectSession) = p.store.value.status ?: if (p.isNewProject) ProjectStatus.LEAD else null
        fun readName(p: ProjectSession) = p.store.value.name
        /**
         * For a new project the owner entry is built with the current time on each read until a
         * value is stored in saved state.
         */
        fun readUsersOrOwner(p: ProjectSession) =
            if (p.isNewProject) {
                mapOf(p.appUser.userKey() to ProjectUserData(DateUtils.nowIso(), p.appUser.userKey()))
            } else {
                p.store.value.users
            }
    }
}

/** The delegate the properties above use: a String kept in saved state, with a fallback. */
private fun SavedStateDelegates.providePropertyWithFallback(notSetFallback: () -> String?) =
    stateWithFallback(notSetFallback = notSetFallback)

/**
 * These file-private extensions are accessed as calls, for example teamKey(), inside
 * ProjectSession.
 */
private fun AppUser.teamKey() = teamKey

private fun AppUser.userKey() = userKey
