/*
 * Creates the project's session, permissions, member lists, attachment presenter, client detail
 * holder and paged post list, and registers an observer on each of them. Every notification leads
 * to notifyResultChanged, which publishes only when all required inputs are present and otherwise
 * leaves the last result in place. Changes to permissions and to the session also recompute an
 * observing flag. Turning that flag on calls onNavigateBack on every registered
 * PostCreateListener. Session changes also point the client detail holder at the session's client
 * key. User actions either write through the session or are passed to the per-post view models
 * that the paged list creates.
 */
package app.posts

import app.actions.PostCreateListener
import app.analytics.AnalyticsTracker
import app.clientlist.ClientEditorModel
import app.common.DateUtils
import com.allator.probuild.library.common.data.database.teams.clients.AddressLocationData
import app.connectivity.ConnectivityMonitor
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DatabasePath
import app.data.SyncStore
import app.document3.DocumentRepository
import app.files.FileSyncRepository
import app.files.LiveFileStorage as LiveFileQueue
import app.list2.CollectionList
import app.list2.SearchableLiveList
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.observe.ValueSourceHolder
import app.observers.ReactiveKeyValueStore
import app.phonechange.TeamUserViewModel
import app.phonechange.UserListViewModel
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.timesheet.state.TimesheetModel
import app.timesheet.state.UserListModel
import app.ui.filter.ItemPermissionFilter
import app.user.AppUser
import duration.Duration
import timezone.sync.TeamTimeZoneSync

/**
 * Merges project, permission, member, attachment-upload and post-list sources into one
 * ProjectPreviewResult that is rebuilt whenever any of them changes.
 */
class PostViewModel3(
    lifecycle: Lifecycle,
    dataApi: SyncStore,
    aesCrypto: AesCrypto,
    fileStorage: FileSyncRepository,
    collectionStore: DataStore,
    connectivity: ConnectivityMonitor,
    phoneNumbers: PhoneNumberFacade,
    analytics: AnalyticsTracker,
    savedState: SavedStateRegistry,
    keyValueStorage: ReactiveKeyValueStore,
    private val permissions: PermissionsManager,
    locale: LocaleSyncer,
    timeZone: TeamTimeZoneSync,
    teamResourcesFileStorage: TeamResourceManager,
    private val eventsObserverStore: ObserverSet<Any?>,
    private val appUser: AppUser,
    private val projectKey: String
) : Observable, ResultSource {
    /**
     * Only copied into the result. It changes through setPendingDeletePostKey, which republishes.
     */
    private var pendingDeletePostKey: String? = null
    private var isDeleteProjectPending = false

    /**
     * Starts false and remembers the last value, so setObserving acts only on transitions.
     */
    private var isObserving = false

    /**
     * Permissions feed both the result's capability flags and the role that updateObserving passes
     * to hasAccess.
     */
    private val permissionsObserver = object : Observer {
        override fun onChanged() {
            notifyResultChanged()
            updateObserving()
        }
    }

    private val postObserver = object : Observer {
        override fun onChanged() {
            notifyResultChanged()
        }
    }

    /**
     * updateObserving runs both before and after postDetailStore is pointed at the session's
     * clientKey. setObserving ignores repeats, so the second call matters only if the state
     * changed in between. The rebuild comes last, so clientName and clientKey are read from the
     * newly selected model.
     */
    private val refreshObserver = object : Observer {
        override fun onChanged() {
            updateObserving()
            postDetailStore.setValue(postRepository.clientKey)
            updateObserving()
            notifyResultChanged()
        }
    }

    private val postsObserver = object : Observer {
        override fun onChanged() {
            notifyResultChanged()
        }
    }

    private val detailObserver = object : Observer {
        override fun onChanged() {
            notifyResultChanged()
        }
    }

    private val uploadObserver = object : Observer {
        override fun onChanged() {
            notifyResultChanged()
        }
    }

    private val eventsObserver = object : Observer {
        override fun onChanged() {
            notifyResultChanged()
        }
    }

    /**
     * Model for the signed-in user's own key. Its result becomes currentUser, and
     * notifyResultChanged stops while that result is null.
     */
    private val postsStore = TeamUserViewModel(
        lifecycle = lifecycle,
        analytics = analytics,
        collectionStore = collectionStore,
        phoneNumbers = phoneNumbers,
        aesCrypto = aesCrypto,
        savedState = savedState,
        teamResourcesFileStorage = teamResourcesFileStorage,
        hasTeamResources = true,
        appUser = appUser,
        userKey = appUser.userKey
    )
    /**
     * Its hasResult gates every rebuild. It is also the list that countMembers searches and that
     * teamStore is built on.
     */
    private val postListStore = UserListViewModel(
        lifecycle = lifecycle,
        aesCrypto = aesCrypto,
        collectionStore = collectionStore,
        phoneNumbers = phoneNumbers,
        teamResourcesFileStorage = teamResourcesFileStorage,
        analytics = analytics,
        permissions = permissions,
        locale = locale,
        savedState = savedState,
        appUser = appUser,
        hasTeamResources = false
    )
    /**
     * Session for this project. It supplies the name, status, description, location, archivedAt,
     * client key and access checks, and it receives draft saves, read marks and deletion.
     */
    private val postRepository = ProjectSession(
        lifecycle = lifecycle,
        collectionStore = collectionStore,
        savedState = savedState,
        appUser = appUser,
        projectKey = projectKey
    )
    /**
     * Items come from postListStore. countClockedInMembers filters them by their TimesheetModel
     * project key.
     */
    private val teamStore = UserListModel(
        lifecycle = lifecycle,
        collectionStore = collectionStore,
        appUser = appUser,
        userList = postListStore
    )
    /**
     * Child of the session. Its hasResult gates rebuilds, and its result supplies all three
     * timesheet fields.
     */
    private val uploadManager = PostAttachmentsPresenter(
        lifecycle = lifecycle,
        aesCrypto = aesCrypto,
        fileStorage = fileStorage,
        collectionStore = collectionStore,
        phoneNumbers = phoneNumbers,
        permissions = permissions,
        timeZone = timeZone,
        analytics = analytics,
        savedState = savedState,
        false,
        parent = postRepository,
        appUser = appUser
    )
    /**
     * createValue casts the key to String and builds a ClientEditorModel for it. The key is set
     * from postRepository.clientKey in refreshObserver.
     */
    private val postDetailStore = ValueSourceHolder(
        lifecycle = lifecycle,
        createValue = { key ->
            ClientEditorModel(
                lifecycle = lifecycle,
                collectionStore = collectionStore,
                analytics = analytics,
                savedState = savedState,
                appUser = appUser,
                clientKey = key as String
            )
        }
    )

    /**
     * Given to every PostViewModel as documentPersistence. It gets its own LiveFileQueue, separate
     * from liveFileStorage below.
     */
    private val attachmentsSync = DocumentRepository(
        collectionStore = collectionStore,
        aesCrypto = aesCrypto,
        liveFileStorage = LiveFileQueue(fileStorage, savedState, appUser.teamKey),
        keyValueStorage = keyValueStorage,
        analytics = analytics
    )
    private val liveFileStorage = LiveFileQueue(fileStorage, savedState, appUser.teamKey)

    /**
     * Pages keys from the project's post list PAGE_SIZE at a time and drops items that
     * ItemPermissionFilter rejects. It creates a PostViewModel for each key, with that item's own
     * lifecycle. deletePost and getPostViewModel can only reach posts already loaded here.
     */
    private val postItems = SearchableLiveList(
        lifecycle = lifecycle,
        collectionList = CollectionList(
            lifecycle = lifecycle,
            collectionStore = collectionStore,
            listRef = DatabasePath.PostList(appUser.teamKey, projectKey),
            limit = PAGE_SIZE
        ),
        batchSize = PAGE_SIZE,
        filter = ItemPermissionFilter(permissions, appUser),
        modelCreator = { itemLifecycle, key ->
            PostViewModel(
                lifecycle = itemLifecycle,
                dataApi = dataApi,
                analytics = analytics,
                collectionStore = collectionStore,
                connectivity = connectivity,
                phoneNumbers = phoneNumbers,
                aesCrypto = aesCrypto,
                savedState = savedState,
                teamResourcesFileStorage = teamResourcesFileStorage,
                liveFileStorage = liveFileStorage,
                fileStorage = fileStorage,
                keyValueStorage = keyValueStorage,
                locale = locale,
                timeZone = timeZone,
                documentPersistence = attachmentsSync,
                permissions = permissions,
                countLimit = PAGE_SIZE,
                appUser = appUser,
                projectKey = projectKey,
                postKey = key
            )
        }
    )

    /**
     * Null until the first rebuild in which every gate and required value is present.
     */
    override val result = ObservableValue<ProjectPreviewResult>(null)

    /**
     * All sources are field initializers, so they exist before any observer registered here can be
     * called.
     */
    init {
        uploadManager.observe(postObserver)
        permissions.observe(permissionsObserver)
        postsStore.observe(postsObserver)
        postListStore.observe(detailObserver)
        postDetailStore.observe(uploadObserver)
        teamStore.observe(eventsObserver)

        // A lambda rather than an Observer object, so that paging and loading-state changes also
        // rebuild the result.
        postItems.state.observe {
            notifyResultChanged()
        }

        postRepository.observe(refreshObserver)
    }

    /**
     * Only a false-to-true change runs the onNavigateBack callbacks. Switching off is silent,
     * and setting the current value again does nothing.
     */
    private fun setObserving(value: Boolean) {
        if (isObserving != value) {
            isObserving = value
            if (value) {
                // The cast requires every callback in eventsObserverStore to be a
                // PostCreateListener.
                eventsObserverStore.forEachCallback {
                    (it as PostCreateListener).onNavigateBack()
                }
            }
        }
    }

    private fun updateObserving() {
        // hasAccess returns a nullable answer. hasChanges needs the session to have a result
        // before isDeletedOrEmpty counts.
        val isCreator = postRepository.hasAccess(appUser.userKey, permissions.result.value?.role)
        val hasChanges = postRepository.hasResult() && postRepository.isDeletedOrEmpty()

        // Only an explicit false counts as no access. For example, a null from hasAccess with a
        // session not yet loaded gives false, while a false from hasAccess, or a loaded session
        // that is deleted or empty, gives true.
        setObserving(isCreator == false || hasChanges)
    }

    private fun notifyResultChanged() {
        // If any gate or required value below is missing, nothing is published and the previous
        // result stays.
        if (
            uploadManager.hasResult() &&
            permissions.hasResult() &&
            postListStore.hasResult()
        ) {
            val items = postItems.state.value ?: return
            val postsResult = postsStore.result.value ?: return
            val result = permissions.result.value ?: return
            // projectName, description and location come from title, selectedPostKey and
            // postAuthor, which read the session's name, description and location. posts keeps
            // only PostListItemResult entries from the loaded list, and members come from
            // countMembers and countClockedInMembers.
            this.result.setValue(ProjectPreviewResult(
                projectName = title,
                currentUser = postsResult,
                isArchived = postRepository.archivedAt != null,
                canCreateAndEditDocuments = result.createAndEditDocuments,
                canEditProject = result.createAndEditProjects,
                hasMorePostsAtBottom = items.hasMoreItems,
                isLoadingPostsAtBottom = items.isLoadingItems,
                pendingDeletePostKey = pendingDeletePostKey,
                isDeleteProjectPending = isDeleteProjectPending,
                status = postStatus,
                description = selectedPostKey,
                location = postAuthor,
                timesheetTotalIsLoaded = (uploadManager
                    .result
                    .value
                    ?.timesheetTotalIsLoaded
                    ?: false),
                userHasAccessToTimesheetTotal = (uploadManager
                    .result
                    .value
                    ?.userCanManageTimesheets
                    ?: false),
                timesheetTotal = (uploadManager.result.value)?.timesheetTotal?.takeIf {
                    // The total is passed on only when timesheetTotalIsLoaded is exactly true. A
                    // total present while that flag is false or null is published as null.
                    uploadManager
                        .result
                        .value
                        ?.timesheetTotalIsLoaded == true
                },
                /*
                 * Post details view
                 */
                clientName = clientName,
                clientKey = clientKey,
                membersCount = countMembers(),
                clockedInMemberCount = countClockedInMembers(),
                posts = postItems.state.value?.items.orEmpty().filterIsInstance<PostListItemResult>()
            ))
        }
    }

    /**
     * Both are null while postDetailStore holds no model.
     */
    val clientName: String?
        get() = (postDetailStore.currentValue() as ClientEditorModel?)?.name
    val clientKey: String?
        get() = (postDetailStore.currentValue() as ClientEditorModel?)?.clientKey

    /**
     * Counts team entries whose TimesheetModel result names this project; entries with no result
     * yet are not counted.
     */
    fun countClockedInMembers(): Int {
        return teamStore.items.filter {
            val teamSheet = it
                .result
                .value
                ?.projectKey
            teamSheet == projectKey
        }.size
    }

    /**
     * Size of the set of user keys with access that the session finds in the recipient list.
     */
    fun countMembers(): Int {
        return postRepository.findUserKeysWithAccess(postListStore).size
    }

    override fun hasResult(): Boolean {
        return result.value != null
    }

    /**
     * Unlike the published timesheetTotal, this returns the presenter's total whether or not it is
     * marked loaded.
     */
    fun getTimesheetTotal(): Duration? {
        return uploadManager.result.value?.timesheetTotal
    }

    /**
     * Any answer from hasAccess other than true, including null, skips the write.
     */
    suspend fun markPostRead(
        postKey: String
    ) {
        // Read state is written only for a user with access: a member or an admin.
        if (postRepository.hasAccess(appUser.userKey, permissions.result.value?.role) != true) return
        postRepository.updateLastRead(postKey)
    }

    /**
     * Changes neither isDeleteProjectPending nor the result. The session's own notification drives
     * any update.
     */
    suspend fun deleteProject() {
        postRepository.delete()
    }

    /**
     * Does nothing when postKey is not among the loaded posts.
     */
    suspend fun deletePost(
        postKey: String
    ) {
        (postItems.getModelValue(postKey) as PostViewModel?)?.deletePost()
    }

    /**
     * Null when the key is not loaded or the model is absent.
     */
    fun getPostViewModel(
        postKey: String
    ) = postItems.getModelValue(postKey) as PostViewModel?

    fun loadMore() {
        // The list decides whether another PAGE_SIZE batch is needed.
        postItems.loadMoreIfNeeded()
    }

    /**
     * Republishes only on an actual change. The flag is copied into the result unchanged.
     */
    fun setDeleteProjectPending(value: Boolean) {
        if (isDeleteProjectPending != value) {
            isDeleteProjectPending = value
            notifyResultChanged()
        }
    }

    val currentPendingDeletePostKey: String?
        get() = pendingDeletePostKey

    /**
     * Null clears the key. Setting the same key again does not rebuild the result.
     */
    fun setPendingDeletePostKey(postKey: String?) {
        if (pendingDeletePostKey != postKey) {
            pendingDeletePostKey = postKey
            notifyResultChanged()
        }
    }

    /**
     * Status and lastModifiedAt are both set before saveIfNeeded, so a single save includes both.
     * A null status is also stored.
     */
    suspend fun saveDraft(
        status: ProjectStatus?
    ) {
        postRepository.status = status
        postRepository.lastModifiedAt = DateUtils.nowIso()
        postRepository.saveIfNeeded()
    }

    /**
     * Read live from the session at each rebuild, not cached here.
     */
    val postStatus: ProjectStatus?
        get() = postRepository.status

    val selectedPostKey: String?
        get() = postRepository.description

    val postAuthor: AddressLocationData?
        get() = postRepository.location

    val title: String?
        get() = postRepository.name

    /**
     * Observers hear only about published results, not every source change. The returned function
     * comes from result.observe.
     */
    override fun observe(observer: Observer): () -> Unit {
        return result.observe {
            observer.onChanged()
        }
    }

    companion object {
        /**
         * Used as the list limit, the load batch size and each PostViewModel's countLimit.
         */
        private const val PAGE_SIZE = 20
    }
}
