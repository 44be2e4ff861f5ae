/*
 * Builds the client list screen state from three sources: a searchable live list of the team's
 * clients, team info for the business name, and the user's permissions. Each source change, search
 * query change or edit-mode change calls publishState. publishState writes a fresh
 * ClientListResult into the observable result once all three sources have values. Outside
 * observers subscribe through observe, which forwards every change of result.
 */
package app.clientlist

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.welvanex.TeamInfoModel
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DatabasePath
import app.list2.CollectionList
import app.list2.SearchableLiveList
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.roles.PermissionsManager
import app.roles.Role
import app.saved.SavedStateRegistry
import app.user.AppUser

class ClientListViewModel(
    lifecycle: Lifecycle,
    private val analytics: AnalyticsTracker,
    aesCrypto: AesCrypto,
    private val permissions: PermissionsManager,
    savedState: SavedStateRegistry,
    collectionStore: DataStore,
    appUser: AppUser
) : ResultSource, Observable {

    override val result = ObservableValue<ClientListResult>(null)

    /**
     * Wraps publishState in an Observer object, so team info changes trigger the same republish as
     * the other sources.
     */
    private val observer = object : Observer {
        override fun onChanged() {
            publishState()
        }
    }

    private val teamInfo = TeamInfoModel(
        lifecycle,
        aesCrypto,
        collectionStore,
        savedState,
        appUser.teamKey
    )

    private var editMode = false

    private val searchFilter = ClientSearchFilter()

    /**
     * Loads every client under the team's clients path with no limit and passes items through
     * searchFilter. It creates a ClientEditorModel for each client key.
     */
    private val clientList = SearchableLiveList(
        lifecycle,
        CollectionList(
            lifecycle,
            collectionStore,
            DatabasePath.Clients(appUser.teamKey),
            limit = null
        ),
        null,
        filter = searchFilter,
        modelCreator = { itemLifecycle, clientKey ->
            ClientEditorModel(itemLifecycle, collectionStore, analytics, savedState, appUser, clientKey)
        }
    )

    /**
     * Any change in permissions, list or team info republishes the whole state.
     */
    init {
        permissions.result.observe { publishState() }
        clientList.state.observe { publishState() }
        teamInfo.observe(observer)
    }

    private val businessName
        get() = teamInfo.businessName

    private fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        publishState()
    }

    private fun publishState() {
        val businessName = businessName ?: ""
        // Nothing is published until the list, team info and permissions all have results; only a
        // missing business name falls back to an empty string.
        val clientList = clientList.state.value ?: return
        if (!teamInfo.hasResult()) return
        val permissions = permissions.result.value ?: return
        // Export is allowed for admins, and for support agents whatever their role.
        result.setValue(ClientListResult(
            canExport = permissions.role == Role.ADMIN || permissions.isSupportAgent,
            canCreateAndEditClients = permissions.createAndEditClients,
            searchQuery = searchFilter.searchQuery,
            businessName = businessName,
            items = clientList.items?.filterIsInstance<ClientResult>()?.map { it ->
                val parts = it.name?.trim()?.split(" ")
                // Only ClientResult items are kept, and a null item list becomes empty. A name of
                // " Ana Maria Lopez " is trimmed and split on single spaces, giving first name
                // "Ana Maria" and last name "Lopez". A one-word name gives an empty first name and
                // that word as the last name.
                ClientListItemResult(
                    clientKey = it.clientKey,
                    fullName = it.name,
                    firstName = parts?.dropLast(1)?.joinToString(" "),
                    lastName = parts?.lastOrNull(),
                    email = it.email,
                    homePhone = it.homePhone,
                    mobilePhone = it.mobilePhone,
                    notes = it.notes,
                    location = it.location
                )
            }.orEmpty()
        ))
    }

    /**
     * True once publishState has set at least one state, since result starts as null.
     */
    override fun hasResult(): Boolean = result.value != null

    /**
     * The observer gets no value and must read result itself; the function that result.observe
     * returns is passed back.
     */
    override fun observe(observer: Observer): () -> Unit {
        return result.observe { observer.onChanged() }
    }

    fun startEditing() {
        setEditMode(true)
    }

    /**
     * Setting the query notifies the filter's own observers. publishState then copies the new
     * query into the result even if the list state does not change.
     */
    fun setSearchQuery(searchQuery: String) {
        searchFilter.searchQuery = searchQuery
        publishState()
    }

    /**
     * Leaves edit mode before recording the export analytics event.
     */
    fun exportClients() {
        setEditMode(false)
        analytics.trackEvent(AnalyticsEvent.CLIENT_LIST_EXPORTED)
    }
}
