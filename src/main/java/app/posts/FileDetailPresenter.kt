/*
 * Tracks one comment document and turns it, its author and, for photo comments, its file summary
 * into one CommentResult. The store delivers the document to setDocument. setDocument points the
 * author loader at the document's user key and starts file observation once for photo comments.
 * File summaries arrive through setFileSummary, and changes to the author model call publishState
 * directly. publishState emits only once creation time, author result and a known comment type are
 * all present, then notifies every registered observer.
 */
package app.posts

import app.analytics.AnalyticsTracker
import app.crypto.AesCrypto
import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.data.Subscriber
import app.files.FileObserver
import app.files.FileReference
import app.files.FileSummary
import app.files.FileSyncRepository
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.message.MessageData
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.observe.ValueSourceHolder
import app.country.PhoneNumberFacade
import app.phonechange.TeamUserViewModel
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.user.AppUser
import app.util.bridge.toSnapshot

internal class FileDetailPresenter(
        lifecycle: Lifecycle,
        private val analytics: AnalyticsTracker,
        private val collectionStore: DataStore,
        phoneNumbers: PhoneNumberFacade,
        private val fileStorage: FileSyncRepository,
        aesCrypto: AesCrypto,
        savedState: SavedStateRegistry,
        teamResourcesFileStorage: TeamResourceManager,
        private val appUser: AppUser,
        private val projectKey: String,
        private val postKey: String,
        private val commentKey: String
) : Observable,
        ResultSource {

    /**
     * Republishes whenever the author model held by detailLoader changes.
     */
    private val lifecycleObserver = object : Observer { override fun onChanged() = publishState() }

    override val result = ObservableValue<CommentResult>(null)

    /**
     * Builds a TeamUserViewModel for the user key given to setValue in setDocument, so the author
     * follows the document's userKey.
     */
    private val detailLoader = ValueSourceHolder(lifecycle) { userKey ->
        TeamUserViewModel(
                lifecycle,
                analytics,
                collectionStore,
                phoneNumbers,
                aesCrypto,
                savedState,
                teamResourcesFileStorage,
                true,
                appUser,
                userKey as String)
    }

    private val documentListener = object : Subscriber {
        override fun onAttach(doc: CollectionDoc) {
            // The document data may be null and is passed on as is to setDocument.
            handleDocument(this@FileDetailPresenter, doc.data as MessageData?)
        }
    }

    private val fileSummaryListener = object : FileObserver {
        override fun onSummaryChanged(fileSummary: FileSummary) {
            handleFileSummary(this@FileDetailPresenter, fileSummary)
        }
    }

    /**
     * Built once from the constructor keys, so observing and staleness refreshes use the same key.
     */
    private val fileSummaryKey = FileReference.Comment(
            appUser.teamKey,
            projectKey,
            postKey,
            commentKey)

    private val observers = ObserverSet<Observer>()
    /**
     * Stays null until the store delivers a document, and publishState returns early while it is
     * null.
     */
    private var document: MessageData? = null
    private var fileSummary: FileSummary? = null

    /**
     * Holds what observeFiles returned; non-null means file summaries are already being observed.
     * It is invoked when the lifecycle is destroyed.
     */
    private var pendingLoad: (() -> Unit)? = null

    /**
     * Only an actual change triggers a refresh check; setting the same value does nothing.
     */
    var autoRefresh = false
        set(value) {
            if (field != value) {
                field = value
                refreshFileIfStale()
            }
        }

    private fun setDocument(newDocument: MessageData?) {
        // Skipping an equal document avoids switching the user, re-checking the file and republishing.
        if (document == newDocument) return

        document = newDocument
        // Passes null when the document or its userKey is absent.
        detailLoader.setValue(newDocument?.userKey)

        // Only photo comments observe file summaries. The pendingLoad check keeps this to one
        // subscription however often the document changes, and a later non-photo document does not
        // stop it.
        if (documentType == CommentType.PHOTO && pendingLoad == null)
            pendingLoad = fileStorage.observeFiles(fileSummaryListener, listOf(fileSummaryKey))

        // With autoRefresh on, every new document checks its file for staleness.
        if (autoRefresh) refreshFileIfStale()

        publishState()
    }

    private fun setFileSummary(newSummary: FileSummary?) {
        // Equal summaries are ignored, so observers are not notified again for the same state.
        if (fileSummary == newSummary) return

        fileSummary = newSummary
        publishState()
    }

    private val createdAt: String?
        get() = document?.createdAt

    /**
     * Null until detailLoader holds an author model.
     */
    private val detailLoaderCurrent get() = detailLoader.currentValue() as TeamUserViewModel?

    private val documentType: CommentType?
        get() {
            val typeString = document?.type
            // firstOrNull() gives null when no CommentType value matches the type string.
            return if (typeString != null) enumValues<CommentType>().firstOrNull { it.value == typeString } else null
        }

    private fun refreshFileIfStale() {
        // Without a document or its generation there is nothing to compare, so no refresh is
        // requested.
        val generation = document?.generation ?: return

        fileStorage.refreshIfStale(fileSummaryKey, generation)
    }

    private fun publishState() {
        // Any missing piece ends the call without touching result. For example, a document whose
        // type matches no CommentType is never published.
        val createdAt = createdAt ?: return
        val createdBy = (detailLoaderCurrent ?: return).result?.value ?: return
        // Either value may be null. A comment that is not a photo never observes file summaries,
        // so its snapshot stays null.
        val fileSnapshot = fileSummary?.toSnapshot()
        val imageMetadata = document?.imageMetadata
        val type = documentType ?: return
        val isReceivedServerSide = isReceivedServerSide()
        val message = document?.message
        result.setValue(CommentResult(
                commentKey,
                createdBy,
                createdAt,
                message,
                fileSnapshot,
                imageMetadata,
                type,
                isReceivedServerSide))
        // Observers added through observe are called after result already holds the new value.
        observers.forEachCallback { it.onChanged() }
    }

    /**
     * True whenever the receivedServerSide field is present, whatever its value.
     */
    private fun isReceivedServerSide(): Boolean =
            document?.receivedServerSide != null

    override fun observe(observer: Observer) =
            observers.addCallback(observer)

    /**
     * True when the document names no creator, which includes the time before any document
     * arrives. Otherwise it is true only once the author model has a result.
     */
    override fun hasResult() =
            (document?.createdBy == null || (detailLoaderCurrent?.hasResult() ?: false))

    companion object {
        // These helpers only forward the listener callbacks to the instance setters.
        private fun handleDocument(presenter: FileDetailPresenter, doc: MessageData?) =
                presenter.setDocument(doc)

        private fun handleFileSummary(presenter: FileDetailPresenter, fileSummary: FileSummary) =
                presenter.setFileSummary(fileSummary)
    }

    init {
        detailLoader.observe(lifecycleObserver)
        lifecycle.addObserver(object : LifecycleObserver {
            override fun onDestroy() {
                // Stops file observation if setDocument started it, and does nothing otherwise.
                pendingLoad?.invoke()
            }
        })
        // The subscription is tied to the lifecycle, and each delivered document goes through
        // documentListener to setDocument.
        collectionStore.observeDocument(
                lifecycle,
                DbPath.CommentRef(appUser.teamKey, projectKey, postKey, commentKey),
                documentListener)
    }
}
