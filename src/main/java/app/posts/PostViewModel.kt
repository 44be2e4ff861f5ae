/*
 * Combines a post's stored record, its attachments, its comments, its author's user record and the
 * network state into one PostListItemResult that views observe. PostViewModel2 supplies the post
 * record, and each of its updates can point the author search at a new user before a rebuild.
 * Changes from the comments and attachments controllers, the author search and connectivity all
 * lead to updateContent, which rebuilds the whole result. A live post is published only after
 * every source has a result and connectivity has reported at least once. A deleted post needs only
 * the post record and the attachment presenter. The other public methods pass actions such as
 * commenting, marking read, typing, deleting and fetching attachments to the controllers or the
 * post repository.
 */
package app.posts

import app.analytics.AnalyticsTracker
import app.connectivity.ConnectivityListener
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
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.observe.ValueSourceHolder
import app.observers.ReactiveKeyValueStore
import app.phonechange.TeamUserViewModel
import app.roles.Role
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.user.AppUser
import timezone.sync.TeamTimeZoneSync

class PostViewModel(
    lifecycle: Lifecycle,
    dataApi: SyncStore,
    analytics: AnalyticsTracker,
    collectionStore: DataStore,
    connectivity: ConnectivityMonitor,
    phoneNumbers: PhoneNumberFacade,
    aesCrypto: AesCrypto,
    savedState: SavedStateRegistry,
    teamResourcesFileStorage: TeamResourceManager,
    liveFileStorage: LiveFileStorage,
    fileStorage: FileSyncRepository,
    keyValueStorage: ReactiveKeyValueStore,
    locale: LocaleSyncer,
    timeZone: TeamTimeZoneSync,
    documentPersistence: DocumentRepository,
    private val permissions: PermissionsManager,
    countLimit: Int?,
    private val appUser: AppUser,
    projectKey: String,
    private val postKey: String
) : Observable, ResultSource {

    /**
     * Null until the first connectivity callback. updateContent treats null as not ready, so a
     * post that is not deleted is not published before connectivity reports.
     */
    private var offline: Boolean? = null
    /**
     * Shared by commentsController and attachmentsController, so a change in either one rebuilds
     * the whole result.
     */
    private val contentObserver: Observer = object : Observer {
        override fun onChanged() {
            refreshContent()
        }
    }
    /**
     * The monitor reports connected, so the flag is inverted to get offline. When the state
     * changes, setOffline already rebuilds and refreshContent then rebuilds a second time; when it
     * is unchanged, only the second rebuild runs.
     */
    private val connectivityListener: ConnectivityListener = object : ConnectivityListener {
        override fun onConnectivityChanged(connected: Boolean) {
            this@PostViewModel.onConnectivityChanged(!connected)
            refreshContent()
        }
    }

    /**
     * Rebuilds whenever the author search holder reports a change, so the header and the own-user
     * check in getUploadState follow the current author.
     */
    private val userObserver: Observer = object : Observer {
        override fun onChanged() {
            refreshContent()
        }
    }

    /**
     * Source of the post record itself. It is also passed to both controllers, so all three work
     * from the same post.
     */
    private val postRepository: PostViewModel2
    private val attachmentsController: AttachmentsController
    private val commentsController: CommentsController
    /**
     * Holds the TeamUserViewModel for the user key that was set last. That key is the post's
     * createdBy, or the app user for a new post.
     */
    private val userSearch: ValueSourceHolder

    /**
     * Stays null until updateContent first publishes; hasResult reports exactly that.
     */
    override val result: ObservableValue<PostListItemResult> = ObservableValue(null)

    /**
     * Each change of result calls the given observer. The returned function comes straight from
     * result.observe.
     */
    override fun observe(observer: Observer): () -> Unit =
        result.observe { notifyObserver(observer) }

    override fun hasResult() = result.value != null

    init {
        postRepository = PostViewModel2(
            lifecycle,
            analytics,
            collectionStore,
            appUser,
            savedState,
            projectKey,
            postKey
        )

        attachmentsController = AttachmentsController(
            appUser,
            lifecycle,
            dataApi,
            aesCrypto,
            fileStorage,
            keyValueStorage,
            analytics,
            savedState,
            permissions,
            locale,
            timeZone,
            collectionStore,
            documentPersistence,
            liveFileStorage,
            postRepository,
            projectKey,
            postKey,
            false
        )

        commentsController = CommentsController(
            lifecycle,
            analytics,
            collectionStore,
            fileStorage,
            phoneNumbers,
            aesCrypto,
            teamResourcesFileStorage,
            savedState,
            appUser,
            postRepository,
            projectKey,
            postKey,
            countLimit
        )

        // The factory gets the key untyped and casts it to String, so only String keys may be set
        // on this holder; any other type throws ClassCastException.
        userSearch = ValueSourceHolder(lifecycle) { userKey ->
            createUserSearch(
                lifecycle,
                analytics,
                collectionStore,
                phoneNumbers,
                aesCrypto,
                savedState,
                teamResourcesFileStorage,
                userKey as String
            )
        }

        commentsController.observe(contentObserver)
        attachmentsController.observe(contentObserver)
        // Post updates go through refreshOnPostUpdate rather than contentObserver, because each
        // update may also change which author the header shows.
        postRepository.result.observe(::refreshOnPostUpdate)
        connectivity.observe(connectivityListener)
        userSearch.observe(userObserver)

        // For a new post, the author search starts at the current app user. Later post updates
        // that carry createdBy replace that key.
        if (postRepository.isNew()) {
            userSearch.setValue(appUser.userKey)
        }
    }

    private fun notifyObserver(observer: Observer) {
        observer.onChanged()
    }

    /**
     * Rebuilds only on a real change, so repeated reports of the same state do not republish
     * through this path.
     */
    private fun setOffline(value: Boolean?) {
        if (offline != value) {
            offline = value
            updateContent()
        }
    }

    private fun updateContent() {
        // Content is published once every source has loaded, or right away for a deleted post
        val isReady = commentsController.hasResult() &&
            attachmentsController.hasResult() &&
            getUserSearch()?.hasResult() == true &&
            offline != null

        // Both early returns apply to deleted posts too: without a post record or an attachment
        // presenter, nothing is published.
        val content = postRepository.result.value ?: return
        val message = content.message
        val presenter = attachmentsController.presenter.value ?: return

        // Example: comments, attachments and author are loaded but offline is still null, so
        // isReady is false and a live post waits; if content.isDeleted is true, the post is
        // published anyway.
        if (isReady || content.isDeleted) {
            val items = attachmentsController.getSortedItems()
            // Only photos (AttachmentViewModel) and files (PostAttachmentLiveViewModel) count,
            // which is the same test isFileOrPhoto applies for email.
            val hasAttachments = items.any { item ->
                item is AttachmentViewModel || item is PostAttachmentLiveViewModel
            }
            // getMessage returns the post's createdAt, and that value becomes the header's
            // createdAt.
            val headerText = getMessage()
            val postKey = postKey
            result.setValue(PostListItemResult(
                postKey = postKey,
                isDeleted = content.isDeleted,
                content = getUserSearch()?.result?.value?.let {
                    // While the author search has no user result, content is null; that is how a
                    // deleted post is published before its author loads. canEdit holds for the
                    // ADMIN role or for the post's creator, and with no permissions result only
                    // the creator check is left.
                    PostListItemContentResult(
                        header = PostHeaderResult(
                            createdBy = it,
                            createdAt = headerText,
                            visibility = content.visibility
                        ),
                        message = message,
                        canEdit = permissions.result.value?.role == Role.ADMIN ||
                            content.createdBy == appUser.userKey,
                        unreadCommentCount = getUnreadCommentCount(),
                        commentCount = getCommentCount(),
                        hasEmailableInformation = hasAttachments ||
                            !message.isNullOrBlank(),
                        nowTypingUsers = getNowTypingUsers().mapNotNull { typingUser ->
                            typingUser.result.value
                        },
                        comments = getComments() ?: emptyList(),
                        uploadState = getUploadState(),
                        attachments = presenter,
                        isOffline = offline == true
                    )
                }
            ))
        }
    }

    /**
     * Every post update that carries a createdBy points the author search at it before
     * rebuilding, so the header follows the stored creator.
     */
    private fun refreshOnPostUpdate(result: PostResult) {
        result.createdBy?.let { userSearch.setValue(it) }
        updateContent()
    }

    private fun onConnectivityChanged(offline: Boolean) {
        setOffline(offline)
    }

    private fun refreshContent() {
        updateContent()
    }

    private fun createUserSearch(
        lifecycle: Lifecycle,
        analytics: AnalyticsTracker,
        collectionStore: DataStore,
        phoneNumbers: PhoneNumberFacade,
        aesCrypto: AesCrypto,
        savedState: SavedStateRegistry,
        teamResourcesFileStorage: TeamResourceManager,
        userKey: String
    ): TeamUserViewModel =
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
            userKey
        )

    fun observeAttachment(attachmentKey: String) {
        attachmentsController.cancelAttachment(attachmentKey)
    }

    fun expandComment(commentKey: String) {
        commentsController.expandComment(commentKey)
    }

    private fun hasAttachmentKey(attachmentKey: String, attachment: PostHandler): Boolean {
        return attachment.key == attachmentKey
    }

    private fun isFileOrPhoto(attachment: PostHandler): Boolean {
        return attachment is PostAttachmentLiveViewModel ||
            attachment is AttachmentViewModel
    }

    private fun isFileAttachment(attachment: PostHandler): Boolean {
        return attachment is PostAttachmentLiveViewModel
    }

    private fun isPhotoAttachment(attachment: PostHandler): Boolean {
        return attachment is AttachmentViewModel
    }

    /**
     * Passes a predicate that matches only the attachment whose key equals attachmentKey.
     */
    suspend fun fetchAttachment(action: AttachmentAction, attachmentKey: String) =
        attachmentsController.applyAction(action) { attachment ->
            hasAttachmentKey(attachmentKey, attachment)
        }

    /**
     * Emailing all attachments selects photos and files alike. The next two methods narrow the
     * choice to files alone or photos alone.
     */
    suspend fun fetchAllAttachments() =
        attachmentsController.applyAction(AttachmentAction.ALL_ATTACHMENTS_EMAIL) { attachment ->
            isFileOrPhoto(attachment)
        }

    suspend fun fetchFileAttachments() =
        attachmentsController.applyAction(AttachmentAction.FILES_SHARE) { attachment ->
            isFileAttachment(attachment)
        }

    suspend fun fetchPhotoAttachments() =
        attachmentsController.applyAction(AttachmentAction.PHOTOS_SHARE) { attachment ->
            isPhotoAttachment(attachment)
        }

    fun getCommentCount() =
        commentsController.getCommentCount()

    fun getComments() =
        commentsController.getComments()

    fun getMessage() =
        postRepository.result.value?.createdAt

    /**
     * Null until a user key has been set on userSearch.
     */
    fun getUserSearch() =
        userSearch.currentValue() as TeamUserViewModel?

    fun getNowTypingUsers() =
        commentsController.getTypingEntries()

    fun getUnreadCommentCount() =
        commentsController.getUnreadCount()

    /**
     * Derives one upload indicator from the author check, the post's server receipt, the
     * attachment lists and the offline flag, checked in a fixed order of precedence.
     */
    fun getUploadState(): UploadState? {
        // False while the author has not loaded, so an unloaded author never takes the own-user
        // branch.
        val isOwnUser = getUserSearch()?.result?.value?.details?.isMe == true

        val attachments = attachmentsController.getReadyItems()
        val uploads = attachmentsController.getUnuploaded()

        var isUploading = false

        // The own user's post counts as uploading until the server has received it
        if (isOwnUser && postRepository.result.value?.receivedServerSide == null) {
            isUploading = true
        } else if (attachments.isNotEmpty()) {
            isUploading = true
        }

        // An offline value of null, meaning not yet reported, counts as online here.
        val isOffline = offline == true
        // True only when uploading and offline hold together.
        val isUploadingOrOffline = isUploading && isOffline

        // Offline outranks progress: the user's own post not yet received by the server, seen
        // while offline, yields Offline even when no attachment is ready.
        if (isUploadingOrOffline) {
            return UploadState.Offline
        }

        // Example: two ready items while online give InProgress(2, weighted progress).
        if (isUploading) {
            return UploadState.InProgress(
                attachments.size,
                attachmentsController.getWeightedProgress()
            )
        }

        // Reached only when nothing is uploading. Example: no ready items and three unuploaded
        // ones give WaitingForAnotherDeviceToUpload(3).
        if (uploads.isNotEmpty()) {
            return UploadState.WaitingForAnotherDeviceToUpload(attachmentsController.getUnuploaded().size)
        }

        // Null means no upload indicator: nothing is ready, nothing is unuploaded, and this is not
        // the user's own post still waiting for the server.
        return null
    }

    /**
     * Returns false while the post record has not loaded, just as it does for a live post.
     */
    fun isDeleted(): Boolean {
        var postIsDeleted = false
        val post = postRepository.result.value
        if (post != null) {
            postIsDeleted = post.isDeleted
        }
        return postIsDeleted
    }

    suspend fun markCommentRead(commentKey: String) {
        postRepository.updateLastReadKey(commentKey)
    }

    suspend fun markTyping() {
        postRepository.updateLastSeenTyping()
    }

    fun clearDownloads() {
        attachmentsController.clearDownloads()
    }

    suspend fun clearTyping() {
        postRepository.clearTyping()
    }

    /**
     * addComment takes a file and editComment takes a text message; both go to commentsController.
     */
    suspend fun addComment(file: InputFile) =
        commentsController.createComment(file)

    suspend fun editComment(message: String) =
        commentsController.sendMessage(message)

    suspend fun deletePost() =
        postRepository.deletePost()

}
