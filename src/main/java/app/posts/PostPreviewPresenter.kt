/*
 * Combines a post's view model, its project session, the caller's permissions, and locale and
 * time-zone data into one observable PostPreviewResult, and forwards user actions such as sending
 * comments or attachments to those stores. Each source's change handler updates a private flag or
 * key and then calls publishIfReady, which publishes only once both stores have results and all
 * three keys are set. A deletion, or a loss of access, also pushes a localized status message to
 * every registered ActionHandler, but only when commentKey is already known. The draft comment
 * lives in saved state, and changing it toggles the post's typing mark.
 */
package app.posts

import app.actions.ActionHandler
import app.analytics.AnalyticsTracker
import app.connectivity.ConnectivityMonitor
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.SyncStore
import app.device.files.InputFile
import app.document3.DocumentRepository
import app.files.FileSyncRepository
import app.files.LiveFileStorage
import app.lifecycle.Lifecycle
import app.locale.LocaleData
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observable.ResultSource
import app.observable.ValueObserver
import app.observe.Observable
import app.observe.Observer
import app.observers.ReactiveKeyValueStore
import app.roles.PermissionsManager
import app.roles.PermissionsResult
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.contract.LocalizedStrings
import app.team.resource.TeamResourceManager
import app.user.AppUser
import timezone.sync.TeamTimeZoneSync
import timezone.sync.TimeZoneData

class PostPreviewPresenter(
    lifecycle: Lifecycle,
    dataApi: SyncStore,
    analytics: AnalyticsTracker,
    collectionStore: DataStore,
    connectivity: ConnectivityMonitor,
    keyValueStorage: ReactiveKeyValueStore,
    fileStorage: FileSyncRepository,
    phoneNumbers: PhoneNumberFacade,
    aesCrypto: AesCrypto,
    savedState: SavedStateRegistry,
    teamResourcesFileStorage: TeamResourceManager,
    liveFileStorage: LiveFileStorage,
    documentPersistence: DocumentRepository,
    permissions: PermissionsManager,
    locale: LocaleSyncer,
    timeZone: TeamTimeZoneSync,
    eventsObserverStore: ObserverSet<ActionHandler>,
    appUser: AppUser,
    projectKey: String,
    postKey: String
) : Observable, ResultSource {
    private val permissions: PermissionsManager = permissions
    private val eventsObserverStore: ObserverSet<ActionHandler> = eventsObserverStore
    private val appUser: AppUser = appUser
    private val postKey: String = postKey
    /**
     * Persists the draft comment in saved state under a key built from team, project and post, so
     * each post keeps its own draft; publishIfReady is passed in as its callback.
     */
    private val commentState = SavedStateDelegates(
        savedState,
        ResourceKey.ProjectItemKey(appUser.teamKey, projectKey, postKey),
        { publishIfReady() }
    )
    /**
     * Runs on every change of the post view model: the deleted flag is refreshed first, so a
     * deletion message goes out before the new result is published.
     */
    private val attachmentObserver: Observer = object : Observer {
        override fun onChanged() {
            setPostDeleted(attachmentStore.isDeleted())
            publishIfReady()
        }
    }
    /**
     * The deleted-or-empty flag is set before the access flag so both can notify before the result is
     * republished.
     */
    private val previewObserver: Observer = object : Observer {
        override fun onChanged() {
            setSessionDeletedOrEmpty(previewRepository.isDeletedOrEmpty())
            updateAttachmentState()
            publishIfReady()
        }
    }
    /**
     * platformLocale feeds commentKey, which also picks the language of status messages;
     * teamCurrency feeds previewKey, which is used only as a publishing gate.
     */
    private val localeListener = object : ValueObserver<LocaleData> {
        override fun onChanged(value: LocaleData) {
            setCommentKey(value.platformLocale)
            setPreviewKey(value.teamCurrency)
        }
    }
    /**
     * platformTimeZone feeds ownerKey, which, like previewKey, only gates publishing and never
     * appears in the result.
     */
    private val timeZoneListener = object : ValueObserver<TimeZoneData> {
        override fun onChanged(value: TimeZoneData) {
            setOwnerKey(value.platformTimeZone)
        }
    }
    /**
     * Holds the post's data and performs its actions; most public methods below forward straight
     * to it.
     */
    private val attachmentStore: PostViewModel = PostViewModel(
        lifecycle,
        dataApi,
        analytics,
        collectionStore,
        connectivity,
        phoneNumbers,
        aesCrypto,
        savedState,
        teamResourcesFileStorage,
        liveFileStorage,
        fileStorage,
        keyValueStorage,
        locale,
        timeZone,
        documentPersistence,
        permissions,
        null,
        appUser,
        projectKey,
        postKey
    )
    /**
     * Project-level session used for access checks, read tracking and the deleted-or-empty state.
     */
    private val previewRepository: ProjectSession = ProjectSession(lifecycle, collectionStore, savedState, appUser, projectKey)
    /**
     * Null when nothing was saved; writes go through updateComment so that the typing mark stays
     * in step with the draft.
     */
    private var backingCurrentComment: String? by commentState.stateWithFallback { null }
    override val result = ObservableValue<PostPreviewResult>(null)
    /**
     * Copied into each published result; it changes only through setPendingDelete.
     */
    private var pendingDelete = false

    private var postDeleted = false

    private var sessionDeletedOrEmpty = false

    /**
     * Null until the first access check; a change from null to false counts as losing access and
     * sends a notification.
     */
    private var hasAccess: Boolean? = null

    private var commentKey: String? = null

    private var ownerKey: String? = null

    private var previewKey: String? = null

    private val currentComment: String?
        get() = backingCurrentComment

    /**
     * Must stay below all property declarations, because Kotlin runs initializers in text order
     * and these registrations use the stores and listeners declared above.
     */
    init {
        attachmentStore.observe(attachmentObserver)
        previewRepository.observe(previewObserver)
        permissions.result.observe { _: PermissionsResult ->
            updateAttachmentState()
            publishIfReady()
        }
        locale.observe(lifecycle, localeListener)
        timeZone.observeTimeZoneData(lifecycle, timeZoneListener)
    }

    /**
     * Acts only on a real change; a move to false sends the comment-status message to each
     * handler, localized by commentKey. Nothing is republished here, so callers must call
     * publishIfReady themselves.
     */
    private fun setHasAccess(access: Boolean?) {
        if (hasAccess != access) {
            hasAccess = access
            if (access == false) {
                val key = commentKey
                if (key != null) {
                    val strings = LocalizedStrings.fromLocale(key)
                    eventsObserverStore.forEachCallback { handler: ActionHandler ->
                        handler.handle(strings.commentStatus())
                    }
                }
            }
        }
    }

    private fun setCommentKey(key: String?) {
        if (commentKey != key) {
            commentKey = key
            publishIfReady()
        }
    }

    private fun setOwnerKey(key: String?) {
        if (ownerKey != key) {
            ownerKey = key
            publishIfReady()
        }
    }

    /**
     * If commentKey is still null when the flag turns true, the message is skipped and is not sent
     * later once the key arrives.
     */
    private fun setPostDeleted(deleted: Boolean) {
        if (postDeleted != deleted) {
            postDeleted = deleted
            if (deleted) {
                val key = commentKey
                if (key != null) {
                    val strings = LocalizedStrings.fromLocale(key)
                    eventsObserverStore.forEachCallback { handler: ActionHandler ->
                        handler.handle(strings.uploadStatus())
                    }
                }
            }
        }
    }

    /**
     * Same as setPostDeleted: one notification per false-to-true transition.
     */
    private fun setSessionDeletedOrEmpty(deletedOrEmpty: Boolean) {
        if (sessionDeletedOrEmpty != deletedOrEmpty) {
            sessionDeletedOrEmpty = deletedOrEmpty
            if (deletedOrEmpty) {
                val key = commentKey
                if (key != null) {
                    val strings = LocalizedStrings.fromLocale(key)
                    eventsObserverStore.forEachCallback { handler: ActionHandler ->
                        handler.handle(strings.uploadStatus())
                    }
                }
            }
        }
    }

    private fun setPreviewKey(key: String?) {
        if (previewKey != key) {
            previewKey = key
            publishIfReady()
        }
    }

    /**
     * Asks the session whether the current user has access, passing the role from the latest
     * permissions result, or null if permissions have not arrived yet.
     */
    private fun updateAttachmentState() {
        val repository = previewRepository
        val userKey = appUser.userKey
        val permissionsResult = permissions.result.value
        val adminDetailsResult = repository.hasAccess(userKey, permissionsResult?.role)
        setHasAccess(adminDetailsResult)
    }

    /**
     * Both a null and an empty comment clear the typing mark; any other text sets it.
     */
    private suspend fun syncCommentState() {
        if (currentComment.isNullOrEmpty()) {
            attachmentStore.clearTyping()
        } else {
            attachmentStore.markTyping()
        }
    }

    /**
     * Publishes only when both stores have results and all three keys are set. For example, before
     * the first time-zone value arrives, ownerKey is null and nothing is published. If the view
     * model's result is still null, the ?: return exits without touching result.
     */
    private fun publishIfReady() {
        if (attachmentStore.hasResult()
            && previewRepository.hasResult()
            && commentKey != null && ownerKey != null && previewKey != null
        ) {
            result.setValue(PostPreviewResult(
                pendingDelete,
                currentComment,
                attachmentStore.result.value ?: return
            ))
        }
    }

    /**
     * reloadPreview, reloadAttachments and reloadComments each delegate to a single fetch method
     * of the view model.
     */
    suspend fun reloadPreview() = attachmentStore.fetchAllAttachments()

    suspend fun reloadAttachments() = attachmentStore.fetchFileAttachments()

    suspend fun reloadComments() = attachmentStore.fetchPhotoAttachments()

    fun removeAttachment(attachmentKey: String) {
        attachmentStore.observeAttachment(attachmentKey)
    }

    fun getAttachmentStore(): PostViewModel = attachmentStore

    /** The project's name. */
    val previewText: String?
        get() = previewRepository.name

    suspend fun markPostRead() {
        previewRepository.updateLastRead(postKey)
    }

    /**
     * Does nothing without a draft. Clearing the draft afterwards makes syncCommentState clear
     * the typing mark.
     */
    suspend fun sendComment() {
        val comment = currentComment ?: return
        // The session is marked modified before the edit is sent, the same order that
        // sendAttachment uses.
        previewRepository.markModified()
        attachmentStore.editComment(comment)
        updateComment(null)
    }

    suspend fun sendAttachment(file: InputFile) = run {
        previewRepository.markModified()
        attachmentStore.addComment(file)
    }

    /**
     * An unchanged value does nothing, which avoids a redundant publish.
     */
    fun setPendingDelete(value: Boolean) {
        if (pendingDelete != value) {
            pendingDelete = value
            publishIfReady()
        }
    }

    /**
     * Only a changed value is stored and synced. For example, typing "a" calls markTyping, and
     * then clearing to "" calls clearTyping. This method does not call publishIfReady itself.
     */
    suspend fun updateComment(comment: String?) {
        if (backingCurrentComment != comment) {
            backingCurrentComment = comment
            syncCommentState()
        }
    }

    /**
     * Adapts the result stream to a plain Observer and returns the function that result.observe
     * hands back.
     */
    override fun observe(observer: Observer): () -> Unit =
        result.observe { _: PostPreviewResult -> observer.onChanged() }

    /**
     * True once publishIfReady has stored a value.
     */
    override fun hasResult(): Boolean = result.value != null

    fun clearDownloads() {
        attachmentStore.clearDownloads()
    }

    /**
     * Marks the comment read before expanding it.
     */
    suspend fun saveAttachment(message: String) {
        attachmentStore.markCommentRead(message)
        attachmentStore.expandComment(message)
    }

    suspend fun deletePost() = attachmentStore.deletePost()

    suspend fun attachFileTo(action: AttachmentAction, text: String) = attachmentStore.fetchAttachment(action, text)
}
