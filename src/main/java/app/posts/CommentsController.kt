package app.posts

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.common.DateUtils
import app.common.Threshold
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DatabasePath
import app.data.DbPath
import app.device.files.InputFile
import app.files.FileReference
import app.files.FileSyncRepository
import app.lifecycle.Lifecycle
import app.list2.CollectionList
import app.list2.ListItemSnapshot
import app.list2.SearchableLiveList
import app.message.MessageData
import app.model2.ImageMetadata
import app.model2.LastReadUserStatesData
import app.observable.ObserverSet
import app.observe.Observable
import app.observe.Observer
import app.phonechange.TeamUserViewModel
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.user.AppUser

/**
 * The comments of one post, as PostViewModel shows them: the latest countLimit comments (all of
 * them when countLimit is null) with one FileDetailPresenter each, how many of them this user has
 * not read, and the other users typing in the post now. It also writes new comments.
 */
internal class CommentsController(
    private val lifecycle: Lifecycle,
    private val analytics: AnalyticsTracker,
    private val collectionStore: DataStore,
    private val fileStorage: FileSyncRepository,
    private val phoneNumbers: PhoneNumberFacade,
    private val aesCrypto: AesCrypto,
    private val teamResourcesFileStorage: TeamResourceManager,
    private val savedState: SavedStateRegistry,
    private val appUser: AppUser,
    private val post: PostViewModel2,
    private val projectKey: String,
    private val postKey: String,
    private val countLimit: Int?
) : Observable {
    private val observers = ObserverSet<Observer>()

    private val commentList = CollectionList(
        lifecycle = lifecycle,
        collectionStore = collectionStore,
        listRef = DatabasePath.CommentList(appUser.teamKey, projectKey, postKey),
        limit = countLimit
    )

    /**
     * The list is read newest first, so a limit keeps the latest comments.
     */
    private val comments = SearchableLiveList(
        lifecycle = lifecycle,
        collectionList = commentList,
        batchSize = countLimit,
        modelCreator = { itemLifecycle, commentKey ->
            FileDetailPresenter(
                itemLifecycle,
                analytics,
                collectionStore,
                phoneNumbers,
                fileStorage,
                aesCrypto,
                savedState,
                teamResourcesFileStorage,
                appUser,
                projectKey,
                postKey,
                commentKey
            )
        }
    )

    /**
     * One user model per user typing in the post, kept while that user's typing entry stays.
     */
    private val typingUsers = mutableMapOf<String, TeamUserViewModel>()
    private val typingUserCancels = mutableMapOf<String, () -> Unit>()

    private val typingUserObserver = object : Observer {
        override fun onChanged() {
            notifyObservers()
        }
    }

    init {
        comments.state.observe { notifyObservers() }
        commentList.state.observe { notifyObservers() }
        post.result.observe {
            updateTypingUsers(it)
            notifyObservers()
        }
    }

    private fun notifyObservers() {
        observers.forEachCallback { it.onChanged() }
    }

    /**
     * Every user with a typing entry on the post, other than this user, is typing now; an entry is
     * removed when its user stops typing.
     */
    private fun updateTypingUsers(result: PostResult) {
        val typingKeys = result.lastSeenTyping?.keys
            ?.filterIsInstance<String>()
            ?.filter { it != appUser.userKey }
            ?.toSet()
            ?: emptySet()
        (typingUsers.keys - typingKeys).forEach { userKey ->
            typingUserCancels.remove(userKey)?.invoke()
            typingUsers.remove(userKey)
        }
        (typingKeys - typingUsers.keys).forEach { userKey ->
            val user = TeamUserViewModel(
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
            typingUsers[userKey] = user
            typingUserCancels[userKey] = user.observe(typingUserObserver)
        }
    }

    /**
     * Loaded comments in the order they were written, oldest first.
     */
    private fun loadedComments(): List<ListItemSnapshot> =
        commentList.state.value?.items?.asReversed() ?: emptyList()

    override fun observe(observer: Observer): () -> Unit = observers.addCallback(observer)

    /**
     * Ready once the first page of comments has a result for each of its comments.
     */
    override fun hasResult(): Boolean = comments.state.value != null

    /**
     * Null until the comments have loaded.
     */
    fun getComments(): List<CommentResult>? =
        comments.state.value?.items?.filterIsInstance<CommentResult>()?.asReversed()

    /**
     * Above countLimit once a full page is loaded, for there may be more.
     */
    fun getCommentCount(): Threshold =
        Threshold.create(loadedComments().size, countLimit)

    /**
     * Comments by other users written after this user's last read comment; comment keys are push
     * ids, so a later comment has a greater key.
     */
    fun getUnreadCount(): Threshold {
        val lastReadKey = (post.result.value?.userStates?.get(appUser.userKey) as LastReadUserStatesData?)
            ?.lastReadMessageKey
        val unread = loadedComments().count { item ->
            (item.value as MessageData?)?.createdBy != appUser.userKey &&
                (lastReadKey == null || item.key > lastReadKey)
        }
        return Threshold.create(unread, countLimit)
    }

    fun getTypingEntries(): List<TeamUserViewModel> = typingUsers.values.toList()

    /**
     * Opening a comment fetches its photo when the device copy is missing or stale.
     */
    fun expandComment(commentKey: String) {
        (comments.getModelValue(commentKey) as FileDetailPresenter?)?.autoRefresh = true
    }

    /**
     * Writes a photo comment for the file and uploads the file to the comment's storage path.
     */
    suspend fun createComment(file: InputFile): Boolean {
        val commentKey = collectionStore.databaseId
        val imageMetadata = fileStorage.fetchMetadata(file.devicePath)?.let {
            ImageMetadata(it.width, it.height)
        }
        val saved = saveComment(
            commentKey,
            MessageData(
                createdAt = DateUtils.nowIso(),
                createdBy = appUser.userKey,
                userKey = appUser.userKey,
                type = CommentType.PHOTO.value,
                imageMetadata = imageMetadata
            )
        )
        if (!saved) return false
        return fileStorage.uploadFile(
            FileReference.Comment(appUser.teamKey, projectKey, postKey, commentKey),
            file.devicePath,
            file.filename,
            file.contentType
        )
    }

    /**
     * Writes a text comment.
     */
    suspend fun sendMessage(message: String): Boolean =
        saveComment(
            collectionStore.databaseId,
            MessageData(
                createdAt = DateUtils.nowIso(),
                createdBy = appUser.userKey,
                userKey = appUser.userKey,
                message = message,
                type = CommentType.MESSAGE.value
            )
        )

    private suspend fun saveComment(commentKey: String, comment: MessageData): Boolean {
        val saved = collectionStore.createBatch()
            .set(DbPath.CommentRef(appUser.teamKey, projectKey, postKey, commentKey), comment)
            .commit()
        if (saved) {
            analytics.trackEvent(AnalyticsEvent.COMMENT_CREATED)
        }
        return saved
    }
}
