/*
 * Tracks a document attached to a post and republishes a PostAttachmentDocumentResult whenever the
 * attachment, its list entry or the detail view model changes. A CollectionDocWatcher queries the
 * team's document list item for the attachment's document key. Its fetch callback swaps in a
 * DocumentDetailViewModel, whose result supplies the published item. Publishing waits until the
 * watcher has settled, so state stays null until the first fetch completes. When withDocument is
 * set and a key exists, a SurveyDocument is also built so that fetchData can save it.
 */
package app.posts

import app.collection.holders.CollectionDocWatcher
import app.crypto.AesCrypto
import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.data.SyncStore
import app.document3.DocumentRepository
import app.documents.DocumentDetailViewModel
import app.documents.SurveyDocument
import app.files.FileSyncRepository
import app.files.LiveFileStorage
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import app.model2.PostAttachmentData
import app.observable.ObservableValue
import app.observe.Observer
import app.observers.ReactiveKeyValueStore
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry
import app.analytics.AnalyticsTracker as Tracker
import element.state.ElementValueStore
import timezone.sync.TeamTimeZoneSync

class PostAttachmentDocumentViewModel(
    attachmentKey: String,
    initialData: PostAttachmentData,
    lifecycle: Lifecycle,
    dataApi: SyncStore,
    collectionStore: DataStore,
    aesCrypto: AesCrypto,
    fileStorage: FileSyncRepository,
    keyValueStorage: ReactiveKeyValueStore,
    analytics: Tracker,
    savedState: SavedStateRegistry,
    documentPersistence: DocumentRepository,
    permissions: PermissionsManager,
    locale: LocaleSyncer,
    timeZone: TeamTimeZoneSync,
    private val teamKey: String,
    projectKey: String,
    withDocument: Boolean
) : PostHandler(attachmentKey) {

    /**
     * Built once in init and left null when withDocument is false or there is no document key, in
     * which case fetchData has nothing to save.
     */
    private val documentSession: SurveyDocument?
    private var preview: DocumentDetailViewModel? = null

    // region changes
    private val listener = object : CollectionDocWatcher.FetchObserver {
        override fun onDocumentFetched(data: CollectionDoc?) {
            // Each fetch replaces the detail view model, and its result observer republishes, so
            // later detail loads also reach the state and not only the fetch itself.
            preview =
                if (data != null) {
                    DocumentDetailViewModel(
                        lifecycle,
                        collectionStore,
                        documentPersistence,
                        teamKey,
                        data.key
                    ).also { vm ->
                        vm.result?.observe { publishState() }
                    }
                } else {
                    null
                }
            publishState()
        }
    }
    // endregion

    override var data: PostAttachmentData = initialData
        set(newVal) {
            // Equal data is ignored, so resending the same attachment neither re-queries nor
            // republishes. A new document key points the watcher at a new path, or at none when
            // the key is gone.
            if (field != newVal) {
                field = newVal
                dataLoader.setQuery(buildRequest())
                publishState()
            }
        }

    /**
     * Declared after data because buildRequest reads data during construction.
     */
    private val dataLoader =
        CollectionDocWatcher(
            lifecycle,
            collectionStore,
            buildRequest()
        )

    /**
     * Null until the first settled publish, which is exactly what hasResult reports.
     */
    val state = ObservableValue<PostAttachmentDocumentResult>(null)

    init {
        dataLoader.setObserver(listener)
        documentSession = run {
            val key = initialData.documentKey
            if (withDocument && key != null) {
                val statusLoader = ElementValueStore()
                val files = LiveFileStorage(fileStorage, savedState, teamKey)
                val doc =
                    SurveyDocument(
                        null,
                        projectKey,
                        teamKey,
                        true,
                        statusLoader,
                        null,
                        key,
                        false,
                        aesCrypto,
                        dataApi,
                        collectionStore,
                        files,
                        keyValueStorage,
                        analytics,
                        savedState,
                        permissions,
                        locale,
                        timeZone,
                        lifecycle,
                        null
                    )
                doc.setProjectKey(projectKey)
                doc
            } else {
                null
            }
        }
        // Publishes here only if the watcher has already settled; otherwise the fetch callback
        // publishes later.
        publishState()
    }

    // region accessors
    private val documentItem get() = preview?.result?.value
    // endregion

    // region init
    override suspend fun fetchData(): Boolean {
        val doc = documentSession
        if (doc == null) {
            return true
        }
        // Reports success only when save returns a non-null value; with no session there is
        // nothing to save, so it reports success.
        return doc.save() != null
    }

    /**
     * For documentKey "d1" this yields DocumentsListAllItem(teamKey, "d1"), and a null key gives a
     * null path.
     */
    private fun buildRequest(): DbPath? = data.documentKey?.let { DbPath.DocumentsListAllItem(teamKey, it) }

    override fun observe(observer: Observer) =
        state.observe {
            observer.onChanged()
        }
    // endregion

    // region methods
    fun canEdit(): Boolean {
        val currDoc = documentItem
        return currDoc != null && currDoc.isDeleted
    }

    override fun hasResult() = state.value != null

    private fun publishState() {
        // Skips publishing while the watcher is unsettled, so observers never see a result built
        // before the list item arrives.
        if (!dataLoader.isSettled) {
            return
        }
        state.setValue(
            PostAttachmentDocumentResult(
                key,
                canEdit(),
                documentItem
            ))
    }
    // endregion
}
