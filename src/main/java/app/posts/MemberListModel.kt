/*
 * Combines a role filter (ProjectSession), a user list (UserListViewModel) and the permissions
 * manager into one published result: the members kept by the filter, plus whether the user may
 * create and edit projects. A change in any of the three sources calls publishFilteredMembers.
 * That method returns early until all three report a result, so nothing is published before the
 * last one has loaded. canManage is cached from permission updates and copied into each published
 * result.
 */
package app.posts

import app.analytics.AnalyticsTracker
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.phonechange.UserListViewModel
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.user.AppUser

/**
 * Publishes the project's members, keeping only users whose keys roleFilter returns from
 * findUserKeysWithAccess.
 */
class MemberListModel(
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
    private val projectKey: String
) : Observable, ResultSource {
    /**
     * Stays false until the permissions result is non-null; it is cached here so
     * publishFilteredMembers can read it without looking at permissions.result again.
     */
    private var canManage = false
    private val refreshListener = object : Observer {
        override fun onChanged() {
            publishFilteredMembers()
        }
    }
    private val memberListener = object : Observer {
        override fun onChanged() {
            publishFilteredMembers()
        }
    }
    private val memberList = UserListViewModel(
        lifecycle, aesCrypto, collectionStore, phoneNumbers, teamResourcesFileStorage,
        analytics, permissions, locale, savedState, appUser, true
    )
    private val roleFilter = ProjectSession(
        lifecycle, collectionStore, savedState, appUser, projectKey
    )
    override val result = ObservableValue<ProjectMemberListPreviewResult>(null)

    init {
        roleFilter.observe(refreshListener)
        // A null permissions result is skipped, leaving the previous canManage value in place.
        permissions.result.observe {
            val permissionsResult = permissions.result.value
            if (permissionsResult != null) {
                setCanManage(permissionsResult.createAndEditProjects)
            }
        }
        memberList.observe(memberListener)
    }

    private fun setCanManage(newValue: Boolean) {
        canManage = newValue
        publishFilteredMembers()
    }

    private fun publishFilteredMembers() {
        // All three sources must have loaded; otherwise an early call would publish a partial or
        // empty member list.
        if (!roleFilter.hasResult() || !memberList.hasResult() || !permissions.hasResult()) {
            return
        }
        // The filter decides access from the loaded member list; publishing uses only the keys it
        // returns.
        val observerUserKeys = roleFilter.findUserKeysWithAccess(memberList)
        // The filter keeps memberList's order and drops users not returned by findUserKeysWithAccess.
        val filteredList = memberList.getUsers().filter { it.userKey in observerUserKeys }
        result.setValue(ProjectMemberListPreviewResult(
            users = filteredList,
            canEditProjects = canManage
        ))
    }

    /**
     * This makes no immediate call of its own, so a caller that subscribes after a result exists
     * should check hasResult.
     */
    override fun observe(observer: Observer): () -> Unit {
        return result.observe { observer.onChanged() }
    }

    override fun hasResult() = result.value != null
}
