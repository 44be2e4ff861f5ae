/*
 * Keeps one project's member list for editing: it adds or removes members locally, saves the list,
 * and publishes each state as a ProjectMemberListEditResult. It merges three sources: a
 * ProjectSession holding the project's member map, a user list, and the permissions. Each source
 * calls updateResult on change. A snapshot is published only once all three have results. Toggling
 * writes a new map into the session. The session's change then rebuilds the snapshot, while save()
 * reports its progress through saveState.
 */
package app.posts

import app.analytics.AnalyticsTracker
import app.common.DateUtils
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import com.allator.probuild.library.common.data.database.teams.projects.ProjectUserData
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.phonechange.UserListViewModel
import app.roles.PermissionsManager
import app.roles.Role as Role2
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.user.AppUser

class ProjectMemberListEditor(
    lifecycle: Lifecycle,
    aesCrypto: AesCrypto,
    phoneNumbers: PhoneNumberFacade,
    teamResourcesFileStorage: TeamResourceManager,
    analytics: AnalyticsTracker,
    private val permissions: PermissionsManager,
    locale: LocaleSyncer,
    collectionStore: DataStore,
    savedState: SavedStateRegistry,
    private val appUser: AppUser,
    val projectKey: String,
    private val isNewProject: Boolean
) : Observable, ResultSource {

    /**
     * Holds the editable member map and its unsaved changes, and saves it.
     */
    private val memberStore = ProjectSession(
        lifecycle,
        collectionStore,
        savedState,
        appUser,
        projectKey
    )
    /**
     * Holds every selectable user. toggleMember reads each user's role here.
     */
    private val userList: UserListViewModel = UserListViewModel(
        lifecycle,
        aesCrypto,
        collectionStore,
        phoneNumbers,
        teamResourcesFileStorage,
        analytics,
        permissions,
        locale,
        savedState,
        appUser,
        true
    )
    private val membersObserver: Observer = object : Observer {
        override fun onChanged() {
            onObserverChanged()
        }

    }
    /**
     * Stays null until all three sources have loaded. After that, each update replaces it with a
     * new snapshot.
     */
    override val result = ObservableValue<ProjectMemberListEditResult>(null)
    private var canEditProjects = false
    private var saveState: SaveState? = null


    private fun onObserverChanged() {
        updateResult()
    }

    private val usersObserver: Observer = object : Observer {
        override fun onChanged() {
            onObserverChanged()
        }
    }

    /**
     * The permissions listener ignores null results. Until a value arrives, canEditProjects stays
     * false and toggleMember does nothing.
     */
    init {
        memberStore.observe(membersObserver)
        permissions.result.observe {
            val result = permissions.result.value
            if (result != null) {
                setCanEditProjects(result.createAndEditProjects)
            }
        }
        userList.observe(usersObserver)
    }

    enum class SaveState {
        SAVING,
        SAVED_NEW,
        SAVED_EXISTING,
        SAVE_FAILED
    }

    private fun getUserKeys(): Set<String> {
        return memberStore.findUserKeysWithAccess(userList)
    }

    private fun setCanEditProjects(canEditProjects: Boolean) {
        this.canEditProjects = canEditProjects
        updateResult()
    }

    private fun setSaveState(saveState: SaveState) {
        this.saveState = saveState
        updateResult()
    }

    /**
     * If any source is still loading, this does nothing. Field changes made earlier, such as
     * saveState, appear in the next snapshot built after all three are ready.
     */
    private fun updateResult() {
        if (memberStore.hasResult() && userList.hasResult() && permissions.hasResult()) {
            result.setValue(ProjectMemberListEditResult(
                memberStore.hasUnsavedChanges(),
                userList.getUsers(),
                getUserKeys(),
                canEditProjects,
                isNewProject,
                saveState
            ))
        }
    }

    /**
     * SAVING is published before the suspending save, so observers can show progress. A false
     * result from saveIfNeeded maps to SAVE_FAILED. A success maps to SAVED_NEW or SAVED_EXISTING,
     * depending on isNewProject.
     */
    suspend fun save(): SaveState {
        setSaveState(SaveState.SAVING)
        val saved = memberStore.saveIfNeeded()
        val newSaveState = if (!saved) {
            SaveState.SAVE_FAILED
        } else if (isNewProject) {
            SaveState.SAVED_NEW
        } else {
            SaveState.SAVED_EXISTING
        }
        setSaveState(newSaveState)
        return newSaveState
    }

    /**
     * Observers are told only that something changed and must read result themselves. The returned
     * function unsubscribes them.
     */
    override fun observe(observer: Observer): () -> Unit {
        return result.observe {
            observer.onChanged()
        }
    }

    /**
     * The edit works on a copy of the session map. Assigning the copy back at the end makes the
     * session notify membersObserver, which rebuilds the snapshot.
     */
    fun toggleMember(selectedUserKey: String) {
        if (!canEditProjects) {
            return
        }
        if (selectedUserKey == appUser.userKey) {
            //Current user.
            return
        }
        val user = userList.getUser(selectedUserKey)
        // Users with the ADMIN role can never be added or removed here.
        if (user?.result?.value?.details?.role == Role2.ADMIN) {
            return
        }
        val map = memberStore.users?.toMutableMap() ?: mutableMapOf()
        // Membership is tested against the computed key set, not the raw map keys.
        if (getUserKeys().contains(selectedUserKey)) {
            //Remove user.
            map.remove(selectedUserKey)
        } else {
            //Add user.
            map[selectedUserKey] = ProjectUserData(
                DateUtils.nowIso(),
                appUser.userKey
            )
        }
        // For example, if the map holds only user B and B is toggled off, the map becomes empty
        // and the current user is inserted. So a saved project never has zero members.
        if (map.isEmpty() && !map.containsKey(appUser.userKey)) {
            //Always assign the current user when empty.
            map[appUser.userKey] = ProjectUserData(
                DateUtils.nowIso(),
                appUser.userKey
            )
        }
        memberStore.users = map
    }

    /**
     * True once the first snapshot has been published.
     */
    override fun hasResult(): Boolean {
        return result.value != null
    }
}
