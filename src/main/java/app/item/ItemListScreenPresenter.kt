/*
 * Keeps an observable ItemListResult for a team's items. SearchableLiveList wraps each item in its
 * own ItemEditorPresenter, and the list's items are those presenters' results. List state, locale
 * currency, permission changes and the search query all lead to publishState. publishState stays
 * silent until the list state, the currency and the permissions are all present.
 */
package app.item

import app.analytics.AnalyticsTracker
import app.data.DataStore
import app.data.DatabasePath
import app.list2.CollectionList
import app.list2.SearchableLiveList
import app.lifecycle.Lifecycle
import app.locale.LocaleData
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observable.ValueObserver
import app.observe.Observable
import app.observe.Observer
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry

class ItemListScreenPresenter(
    lifecycle: Lifecycle,
    analytics: AnalyticsTracker,
    locale: LocaleSyncer,
    collectionStore: DataStore,
    savedState: SavedStateRegistry,
    private val permissions: PermissionsManager,
    teamKey: String,
) : Observable,
    ResultSource {
    private val permissionsListener = object : Observer {
        override fun onChanged() = publishState()
    }
    private val localeListener =
        ValueObserver<LocaleData> { setTeamCurrency(it.teamCurrency) }

    private var teamCurrency: String? = null
    private var searchQuery = ""
    /**
     * The factory builds one ItemEditorPresenter per item key, using the lifecycle supplied by the
     * list. Each row therefore shares the screen's permissions, locale and saved-state registry.
     */
    private val itemList =
        SearchableLiveList(
            lifecycle,
            CollectionList(
                lifecycle,
                collectionStore,
                DatabasePath.Items(teamKey),
                limit = null,
            ),
            null,
        ) { lifecycle, itemKey ->
            ItemEditorPresenter(
                lifecycle,
                analytics,
                locale,
                permissions,
                collectionStore,
                savedState,
                teamKey,
                itemKey,
            )
        }

    override val result = ObservableValue<ItemListResult>(null)

    init {
        // Both permissions.observe here and permissions.result.observe below lead to publishState.
        permissions.observe(permissionsListener)
        itemList.state.observe { publishState() }
        locale.observe(lifecycle, localeListener)
        permissions.result.observe { publishState() }
    }

    private fun setTeamCurrency(value: String) {
        if (this.teamCurrency != value) {
            this.teamCurrency = value
            publishState()
        }
    }

    private fun publishState() {
        // Each of these three guards returns early, so no result is set before list state,
        // currency and permissions exist.
        val loadingState = itemList.state.value ?: return
        val teamCurrency = teamCurrency ?: return
        val isLoaded = !loadingState.isLoadingItems
        val searchQuery = searchQuery
        val permState = permissions.result.value ?: return
        val canCreateOrEdit = permState.createAndEditDocuments
        // Keeps only entries that are ItemResult. A null items list becomes an empty list.
        val itemsList = loadingState.items?.filterIsInstance<ItemResult>() ?: emptyList()

        result.setValue(
            ItemListResult(isLoaded, searchQuery, teamCurrency, canCreateOrEdit, itemsList))
    }

    /**
     * The query is stored and echoed back in the next result.
     */
    fun setSearchQuery(value: String) {
        searchQuery = value
        publishState()
    }

    override fun observe(observer: Observer): () -> Unit = result.observe { observer.onChanged() }

    override fun hasResult(): Boolean = result.value != null
}
