/*
 * Builds the document-list screen state by wiring a stack of stores on one SyncStore: encrypted
 * data access, locale and time-zone sync, a paged searchable list whose rows are
 * DocumentDetailViewModel instances, team info and the current team user. Each source feeds a
 * property whose setter calls publishResult only on a real change. publishResult emits a
 * DocumentListResult only once locale, time zone, user session, team info and the list state are
 * all present. The screen drives it through search, reload, loadPage and the export start and
 * finish calls. It learns of new results through observe.
 */
package app.documents

import app.analytics.AnalyticsApi
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.welvanex.TeamInfoModel
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.crypto.AesCryptoApi
import app.crypto.AesSecretProvider
import app.crypto.AesSecretStorageApi
import app.data.DataStore
import app.data.DatabasePath
import app.data.SyncStore
import app.document.mapping.ListActionsMapper
import app.document3.DocumentRepository
import app.files.FileApi
import app.files.FileSyncRepository
import app.files.LiveFileStorage
import app.lifecycle.Lifecycle
import app.list2.CollectionList
import app.list2.SearchableLiveList
import app.locale.LocaleData
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observable.ValueObserver
import app.observe.Observable
import app.observe.Observer
import app.observers.ReactiveKeyValueStore
import app.phonechange.TeamUserViewModel
import app.roles.Role as Role2
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.user.AppUser
import localize.Localizer
import app.platform.PlatformLocaleApi
import app.platform.PlatformTimeZoneApi
import timezone.sync.TeamTimeZoneSync
import timezone.sync.TimeZoneData

class DocumentListViewModel(
    lifecycle: Lifecycle,
    dataApi: SyncStore,
    platformLocaleApi: PlatformLocaleApi,
    platformTimeZoneApi: PlatformTimeZoneApi,
    analyticsApi: AnalyticsApi,
    aesCryptoApi: AesCryptoApi,
    aesSecretStorageApi: AesSecretStorageApi,
    analytics: AnalyticsTracker,
    keyValueStorage: ReactiveKeyValueStore,
    phoneNumbers: PhoneNumberFacade,
    savedState: SavedStateRegistry,
    fileApi: FileApi,
    appUser: AppUser,
    listType: ListActionsMapper.ListScope
) : Observable, ResultSource {

    /**
     * Like the other gated properties below, the setter ignores equal values, so repeated
     * identical deliveries do not republish.
     */
    private var teamKey: String? = null
        set (value) {
            if (field != value) {
                field = value
                publishResult()
            }
        }

    private var timeZoneId: String? = null
        set (value) {
            if (field != value) {
                field = value
                publishResult()
            }
        }

    /**
     * Filled from value.teamCurrency and published as the result's teamCurrency. It is publicly
     * readable but set only by the locale observer.
     */
    var userKey: String? = null
        private set (value) {
            if (field != value) {
                field = value
                publishResult()
            }
        }

    /**
     * Declared val and initialized to null, so the result's pendingDeleteEltaTecKey is always
     * null.
     */
    private val folderKey: String? = null

    private var admin: Boolean? = null
        set (value) {
            if (field != value) {
                field = value
                publishResult()
            }
        }

    var exportKey: String? = null
        private set (value) {
            if (field != value) {
                field = value
                publishResult()
            }
        }

    /**
     * Toggled by startExport and finishExport and published as isPreparingExport; any change
     * republishes.
     */
    var exporting: Boolean = false
        set (value) {
            if (field != value) {
                field = value
                publishResult()
            }
        }

    /**
     * publishResult demands exactly true, so both false and null block publishing.
     */
    private var canExport: Boolean? = null
        set (value) {
            if (field != value) {
                field = value
                publishResult()
            }
        }

    override val result = ObservableValue<DocumentListResult>(null)

    /**
     * One locale update can change teamKey and userKey separately, calling publishResult up to
     * twice.
     */
    private val profileObserver = object : ValueObserver<LocaleData> {

        override fun onChanged(value: LocaleData) {
            teamKey = value.platformLocale
            userKey = value.teamCurrency
        }
    }

    private val timeZoneObserver = object : ValueObserver<TimeZoneData> {

        override fun onChanged(value: TimeZoneData) {
            timeZoneId = value.platformTimeZone
        }
    }

    /**
     * Each notification from userSession re-reads its role and result. admin is true only for
     * Role2.ADMIN.
     */
    private val adminObserver = object : Observer {

        override fun onChanged() {
            admin = userSession.role == Role2.ADMIN
            canExport = userSession.hasResult()
        }
    }

    private val exportObserver = object : Observer {

        override fun onChanged() {
            exportKey = exportState.teamName
        }
    }

    /**
     * The key provider built from the team key feeds one encryptor. The document repository,
     * locale, time zone, team info and user session stores all share it.
     */
    private val collectionStore = DataStore(dataApi)
    private val keyStore = AesSecretProvider(appUser.teamKey, aesSecretStorageApi)
    private val encryptor = AesCrypto(aesCryptoApi, keyStore)
    private val fileStore = FileSyncRepository(lifecycle, dataApi, fileApi, keyStore)
    private val documentPersistence = DocumentRepository(collectionStore, encryptor, LiveFileStorage(fileStore, savedState, appUser.teamKey), keyValueStorage, analytics)
    private val localeStore = LocaleSyncer(appUser.teamKey, collectionStore, encryptor, platformLocaleApi, lifecycle)
    private val timeZoneStore = TeamTimeZoneSync(appUser.teamKey, collectionStore, encryptor, platformTimeZoneApi, lifecycle)
    /**
     * The filter's localizer depends on the locale and time-zone stores, so label matching waits
     * for both.
     */
    private val searchFilter = DocumentSearchFilter(Localizer(lifecycle, localeStore, timeZoneStore))
    /**
     * USER scope reads the current user's document list and ALL reads the team-wide one. Both are
     * capped at 100 entries.
     */
    private val collectionList = CollectionList(
        lifecycle = lifecycle,
        collectionStore = collectionStore,
        listRef = when (listType) {
            ListActionsMapper.ListScope.USER -> {
                DatabasePath.DocumentsList(appUser.teamKey, appUser.userKey)
            }
            ListActionsMapper.ListScope.ALL -> {
                DatabasePath.DocumentsListAll(appUser.teamKey)
            }
        },
        limit = 100
    )
    /**
     * Each row key gets its own DocumentDetailViewModel. It shares this model's collection store
     * and repository and is bound to the lifecycle the list passes in.
     */
    private val pagedList = SearchableLiveList(
        lifecycle = lifecycle,
        collectionList = collectionList,
        batchSize = 100,
        filter = searchFilter,
        modelCreator = { l, key ->
            DocumentDetailViewModel(
                lifecycle = l,
                collectionStore = collectionStore,
                persistence = documentPersistence,
                teamKey = appUser.teamKey,
                documentKey = key
            )
        }
    )
    private val exportState = TeamInfoModel(lifecycle, encryptor, collectionStore, savedState, appUser.teamKey)
    private val userSession = TeamUserViewModel(
        lifecycle = lifecycle,
        analytics = AnalyticsTracker(analyticsApi),
        collectionStore = collectionStore,
        phoneNumbers = phoneNumbers,
        aesCrypto = encryptor,
        savedState = savedState,
        teamResourcesFileStorage = TeamResourceManager(lifecycle, collectionStore, fileStore, savedState, appUser.teamKey),
        hasTeamResources = false,
        appUser = appUser,
        userKey = appUser.userKey
    )
    private val analytics = analytics

    /**
     * These registrations run after every field above is initialized, because the observers read
     * userSession, exportState and the stores.
     */
    init {
        localeStore.observe(lifecycle, profileObserver)
        timeZoneStore.observeTimeZoneData(lifecycle, timeZoneObserver)
        userSession.observe(adminObserver)
        exportState.observe(exportObserver)
        // Any change of the paged list state, such as loading or refiltering, republishes.
        pagedList.state.observe {
            publishResult()
        }
    }

    // Publishes a result only once every source has delivered its data.
    private fun publishResult() {
        // Example: locale, time zone and team info are loaded, but userSession has no result yet.
        // canExport is then false, so nothing is published even with the list ready.
        if (teamKey != null && userKey != null && timeZoneId != null && canExport == true && exportState.isLoaded) {
            val localizerKey = userKey
            val admin = admin
            if (localizerKey != null && admin != null) {
                val state = pagedList.state.value
                // A null list state returns early, leaving the previous result in place.
                val type = if (state == null) {
                    return
                } else {
                    state
                }
                result.setValue(DocumentListResult(
                    teamCurrency = localizerKey,
                    items = type.items,
                    searchQuery = searchFilter.searchQuery,
                    isLoadingItems = type.isLoadingItems,
                    hasMoreItems = type.hasMoreItems,
                    isPreparingExport = exporting,
                    isAdmin = admin,
                    pendingDeleteEltaTecKey = folderKey
                ))
            }
        }
    }

    override fun observe(observer: Observer): () -> Unit {
        return result.observe {
            observer.onChanged()
        }
    }

    /**
     * Assigning the query fires the filter's callbacks so the list can refilter. The explicit
     * publish then carries the new searchQuery even if the list state does not change.
     */
    fun search(searchQuery: String) {
        searchFilter.searchQuery = searchQuery
        publishResult()
    }

    override fun hasResult(): Boolean {
        return result.value != null
    }

    suspend fun loadPage(): List<Any?> {
        return pagedList.awaitItems()
    }

    fun reload() {
        pagedList.loadMoreIfNeeded()
    }

    /**
     * Clears exporting, which republishes if it was true, then tracks DOCUMENT_LIST_EXPORTED. The
     * event is tracked even when no export was started.
     */
    fun finishExport() {
        exporting = false
        analytics.trackEvent(AnalyticsEvent.DOCUMENT_LIST_EXPORTED)
    }

    fun startExport() {
        exporting = true
    }
}
