/*
 * Coordinates editing of one post: a post model, a project session, attachment uploads, the
 * creator's user model, permissions and connectivity each feed observers that call publishState.
 * publishState rebuilds a single PostEditResult only when every input has loaded. Save and delete
 * run as suspend calls that step SaveState and DeletionState through their values, and each change
 * republishes the result. Losing access, a deleted post, or a session that becomes deleted or
 * empty tells the registered action listeners to navigate back. A null teamKey marks a new post,
 * which changes the default roles, the read-only flag, the creator lookup and the analytics sent
 * on save.
 */
package app.posts

import app.actions.ActionKeyValue
import app.actions.ActionListener
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.common.DateUtils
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
import app.observable.ObserverSet
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.observe.ValueSourceHolder
import app.observers.ReactiveKeyValueStore
import app.phonechange.TeamUserViewModel
import app.roles.PermissionsManager
import app.roles.Role as Role2
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import app.user.AppUser
import timezone.sync.TeamTimeZoneSync

/**
 * Parameters without val are only handed to the stores built below, while teamKey is kept because
 * it decides whether the post is treated as new.
 */
class DocumentEditor(
    lifecycle: Lifecycle,
    analytics: AnalyticsTracker,
    dataApi: SyncStore,
    collectionStore: DataStore,
    connectivity: ConnectivityMonitor,
    keyValueStorage: ReactiveKeyValueStore,
    phoneNumbers: PhoneNumberFacade,
    aesCrypto: AesCrypto,
    teamResourcesFileStorage: TeamResourceManager,
    documentPersistence: DocumentRepository,
    permissions: PermissionsManager,
    fileStorage: FileSyncRepository,
    locale: LocaleSyncer,
    timeZone: TeamTimeZoneSync,
    appUser: AppUser,
    savedState: SavedStateRegistry,
    private val eventsObserverStore: ObserverSet<ActionListener>,
    projectKey: String,
    private val teamKey: String?
) : Observable, ResultSource {

    private val analytics: AnalyticsTracker = analytics
    private val permissions: PermissionsManager = permissions
    private val appUser: AppUser = appUser

    /**
     * Refreshes access and fires navigate-back if the session has just become deleted or empty,
     * then republishes, because neither of those setters publishes on its own.
     */
    private val draftObserver = object : Observer {
        override fun onChanged() {
            updateAccessState()
            setSessionDeletedOrEmpty(sessionStore.isDeletedOrEmpty())
            publishState()
        }
    }

    private val uploadObserver = object : Observer {
        override fun onChanged() {
            publishState()
        }
    }

    /**
     * Going offline sets adminOnly to true and coming back online sets it to false, and the state
     * is republished even when the flag did not change.
     */
    private val connectivityObserver = object : ConnectivityListener {
        override fun onConnectivityChanged(connected: Boolean) {
            setAdminOnly(!connected)
            publishState()
        }
    }

    private val resultObserver = object : Observer {
        override fun onChanged() {
            publishState()
        }
    }

    private var readOnly = false
    /**
     * Null in these flags means not yet set, and setHasAccess and setLocked fire nothing for null.
     */
    private var adminOnly: Boolean? = null
    private var locked: Boolean? = null
    private var hasAccess: Boolean? = null
    /**
     * Stored in the saved-state registry under a key built from the team, project and teamKey; it
     * falls back to null, and every write republishes through notifyChange.
     */
    private var actionKeyOnFirstLoad: String? by SavedStateDelegates(
        savedState = savedState,
        reference = ResourceKey.ProjectSettingKey(appUser.teamKey, projectKey, teamKey),
        notifyChange = { publishState() }
    ).stateWithFallback { null }
    private var deletionState: DeletionState? = null
    private var saveState: SaveState? = null
    private var sessionDeletedOrEmpty = false

    /**
     * Must be declared before attachmentManager, whose initializer reads documentStore.postKey and
     * receives this store as post, because Kotlin runs property initializers in order.
     */
    private val documentStore = PostViewModel2(
        lifecycle = lifecycle,
        analytics = analytics,
        collectionStore = collectionStore,
        appUser = appUser,
        savedState = savedState,
        projectKey = projectKey,
        parentKey = teamKey
    )

    /**
     * Also has to precede attachmentManager, which receives it as liveFileStorage, and
     * getUploadProgress reads its progress while saving.
     */
    private val uploadStore: LiveFileStorage = LiveFileStorage(
        fileStorage = fileStorage,
        savedState = savedState,
        teamKey = appUser.teamKey
    )

    private val sessionStore = ProjectSession(
        lifecycle = lifecycle,
        collectionStore = collectionStore,
        savedState = savedState,
        appUser = appUser,
        projectKey = projectKey
    )

    private val attachmentManager = AttachmentsController(
        appUser = appUser,
        lifecycle = lifecycle,
        dataApi = dataApi,
        aesCrypto = aesCrypto,
        fileStorage = fileStorage,
        keyValueStorage = keyValueStorage,
        analytics = analytics,
        savedState = savedState,
        permissions = permissions,
        locale = locale,
        timeZone = timeZone,
        collectionStore = collectionStore,
        documentPersistence = documentPersistence,
        liveFileStorage = uploadStore,
        post = documentStore,
        projectKey = projectKey,
        postKey = getDocumentId(),
        isNew = teamKey == null
    )

    /**
     * Builds a user view model for whichever key is set, and the key is cast to String. The key is
     * the post's creator or, for new posts, the current user.
     */
    private val teamStore = ValueSourceHolder(lifecycle) { userKey ->
        TeamUserViewModel(
            lifecycle = lifecycle,
            analytics = analytics,
            collectionStore,
            phoneNumbers,
            aesCrypto,
            savedState,
            teamResourcesFileStorage,
            true,
            appUser,
            userKey as String
        )
    }

    /**
     * Starts as null, so hasResult is false until publishState produces its first complete result.
     */
    override val result: ObservableValue<PostEditResult> = ObservableValue(null)

    init {
        // A deleted post locks the editor and sends navigate-back once, and a known creator
        // switches teamStore to that user's model.
        documentStore.result.observe { documentResult ->
            setLocked(documentResult.isDeleted)
            documentResult.createdBy?.let { teamStore.setValue(it) }
            publishState()
        }
        attachmentManager.observe(uploadObserver)
        permissions.result.observe {
            updateAccessState()
            publishState()
        }
        sessionStore.observe(draftObserver)
        connectivity.observe(connectivityObserver)
        teamStore.observe(resultObserver)
        // New posts have no stored creator, so the current user fills the header's createdBy.
        if (teamKey == null) {
            teamStore.setValue(appUser.userKey)
        }
    }

    /**
     * Turns every change of result into observer.onChanged and returns whatever result.observe
     * returns.
     */
    override fun observe(observer: Observer): () -> Unit = result.observe { observer.onChanged() }

    override fun hasResult(): Boolean = result.value != null

    fun clearDeletionState() = setDeletionState(null)

    /**
     * Each step republishes, so observers see DELETING while the call runs, then DELETED or
     * DELETE_FAILED.
     */
    suspend fun deleteDocument() {
        setDeletionState(DeletionState.DELETING)
        val deleted = documentStore.deletePost()
        setDeletionState(if (deleted) DeletionState.DELETED else DeletionState.DELETE_FAILED)
    }

    fun startConfirming() = setDeletionState(DeletionState.CONFIRMING)

    /**
     * Applies the action only to attachments whose key equals the given key.
     */
    suspend fun deleteAttachmentByKey(action: AttachmentAction, key: String) =
        attachmentManager.applyAction(action) { it.key == key }

    fun removeAttachment(attachmentKey: String) =
        attachmentManager.cancelAttachment(attachmentKey)

    fun getUploadState() = attachmentManager.presenter.value

    fun getDeletionState(): DeletionState? = deletionState

    fun getDocumentTitle() = documentStore.result.value?.message

    private fun getDocumentId(): String = documentStore.postKey

    private fun parseActionKey(): ActionKeyValue? = actionKeyOnFirstLoad?.let { ActionKeyValue.fromKey(it) }

    /**
     * Progress exists only while saving. A store with no reading yet gives 0.0, and any other save
     * state, including null, gives null.
     */
    private fun getUploadProgress(): Double? =
        if (saveState == SaveState.SAVING) uploadStore.getProgress() ?: 0.0 else null

    /**
     * Each role is cast to Role2 and reduced to its key, and the list is empty while no post is
     * loaded.
     */
    fun getRoleNames(): List<String> =
        documentStore.result.value?.rolesList?.map { (it as Role2).key } ?: emptyList()

    /**
     * SAVING is published before any work, and the state ends as SAVED or SAVE_FAILED, matching
     * the returned result.
     */
    suspend fun saveDocument(): SaveResult {
        setSaveState(SaveState.SAVING)
        sessionStore.lastModifiedAt = DateUtils.nowIso()
        val isNewPost = teamKey == null
        // Session changes and the post's save request are merged into one save and committed
        // together.
        val committed = sessionStore.createSaver().merge(documentStore.createSaveRequest()).commit()
        // Because of &&, finishIfAllDone runs only after a successful commit, and if either step
        // fails the method returns Failure. POST_CREATED is tracked only for new posts that
        // succeed.
        if (committed && attachmentManager.finishIfAllDone()) {
            if (isNewPost) {
                analytics.trackEvent(AnalyticsEvent.POST_CREATED)
            }
            setSaveState(SaveState.SAVED)
            return SaveResult.Success(isNewPost)
        }
        setSaveState(SaveState.SAVE_FAILED)
        return SaveResult.Failure(isNewPost)
    }

    fun setDocumentTitle(title: String?) = documentStore.updateMessage(title)

    /**
     * Republishes only on an actual change, so repeating the same value causes no extra publish.
     */
    fun setReadOnly(value: Boolean) {
        if (readOnly != value) {
            readOnly = value
            publishState()
        }
    }

    /**
     * Unknown keys and an unloaded post are ignored. ADMIN can be added but never removed, and
     * every other role flips: toggling MANAGER in {ADMIN, MANAGER} gives {ADMIN}, while toggling
     * ADMIN leaves the set unchanged.
     */
    fun toggleRole(roleKey: String) {
        val role = Role2.fromKey(roleKey) ?: return
        @Suppress("UNCHECKED_CAST")
        val rolesList = documentStore.result.value?.rolesList as Set<Role2>? ?: return
        val updatedList = rolesList.toMutableSet()
        if (role == Role2.ADMIN && updatedList.contains(role)) return
        if (updatedList.contains(role)) updatedList.remove(role)
        else updatedList.add(role)
        documentStore.updateRoles(updatedList)
    }

    /**
     * Returns true only when the stored key changes, and the write goes through the saved-state
     * delegate, which republishes.
     */
    fun updateActionKey(actionKey: String): Boolean {
        return if (actionKeyOnFirstLoad != actionKey) {
            actionKeyOnFirstLoad = actionKey
            true
        } else false
    }

    /**
     * For new posts this seeds the roles with ADMIN and MANAGER and turns on read-only, which
     * publishes.
     */
    fun initDocument(documentKey: String) {
        attachmentManager.addDocument(documentKey)
        if (teamKey == null) {
            documentStore.updateRoles(setOf(Role2.ADMIN, Role2.MANAGER))
            setReadOnly(true)
        }
    }

    suspend fun uploadAttachment(inputFile: InputFile) =
        attachmentManager.saveFile(inputFile)

    fun clearAttachments() = attachmentManager.clearDownloads()

    fun openAttachment(attachmentKey: String) =
        attachmentManager.openAttachment(attachmentKey)

    private fun setDeletionState(state: DeletionState?) {
        if (deletionState != state) {
            deletionState = state
            publishState()
        }
    }

    /**
     * Does not republish, so callers publish afterwards. Only a change to false navigates back,
     * and moving to null or true fires nothing.
     */
    private fun setHasAccess(value: Boolean?) {
        if (hasAccess != value) {
            hasAccess = value
            if (value == false) {
                eventsObserverStore.forEachCallback { it.onNavigateBack() }
            }
        }
    }

    /**
     * Set only from connectivity, and publishState reads null as false.
     */
    private fun setAdminOnly(value: Boolean?) {
        if (adminOnly != value) {
            adminOnly = value
            publishState()
        }
    }

    /**
     * Only a change to true navigates back, so a post reported deleted again does not repeat the
     * event. Like setHasAccess, it leaves publishing to the caller.
     */
    private fun setLocked(value: Boolean?) {
        if (locked != value) {
            locked = value
            if (value == true) {
                eventsObserverStore.forEachCallback { it.onNavigateBack() }
            }
        }
    }

    /**
     * Closes the event callbacks as soon as the session is deleted or empty, not when that clears.
     */
    private fun setSessionDeletedOrEmpty(value: Boolean) {
        if (sessionDeletedOrEmpty != value) {
            sessionDeletedOrEmpty = value
            if (value) {
                eventsObserverStore.forEachCallback { it.onNavigateBack() }
            }
        }
    }

    /**
     * saveState stays null until the first save, and an unchanged state is not republished.
     */
    private fun setSaveState(state: SaveState) {
        if (saveState != state) {
            saveState = state
            publishState()
        }
    }

    private fun updateAccessState() {
        val permissionsResult = permissions.result.value
        // Access here means the current user is an admin or member of the session. The role is null while
        // permissions have not loaded.
        setHasAccess(sessionStore.hasAccess(appUser.userKey, permissionsResult?.role))
    }

    // Publishes a new result only once the document, its creator and the permissions are all available.
    private fun publishState() {
        // Both stores must report a result, and the post, the creator's view model and its user,
        // the upload state and the permissions must all be non-null. If any is missing, the
        // earlier result stays in place.
        if (documentStore.hasResult() && sessionStore.hasResult()) {
            val documentResult = documentStore.result.value ?: return
            val teamStoreValue = teamStore.currentValue() as TeamUserViewModel? ?: return
            val user = teamStoreValue.result.value ?: return
            val date = documentStore.result.value?.createdAt

            val header = PostHeaderResult(
                createdBy = user,
                createdAt = date,
                visibility = documentResult.visibility
            )

            val uploadState = getUploadState() ?: return
            val permissionsResult = permissions.result.value ?: return
            // The empty flag is true when the title is null or blank and there are no attachments;
            // for example, a title of spaces with a null list counts as empty. A null adminOnly is
            // published as false.
            val newResult = PostEditResult(
                header,
                getDocumentTitle(),
                uploadState,
                permissionsResult.createAndEditDocuments,
                documentResult.isNewPost,
                adminOnly == true,
                deletionState,
                saveState,
                getUploadProgress(),
                documentResult.isModified,
                getDocumentTitle().isNullOrBlank() && documentResult.attachments.isNullOrEmpty(),
                parseActionKey(),
                readOnly,
                getRoleNames()
            )
            result.setValue(newResult)
        }
    }

    /**
     * Null outside a delete. clearDeletionState returns to null, and startConfirming sets
     * CONFIRMING, though deleteDocument does not require that step first.
     */
    enum class DeletionState {
        CONFIRMING,
        DELETING,
        DELETED,
        DELETE_FAILED
    }

    /**
     * Both cases carry isNewPost, which is true when teamKey was null for the save.
     */
    sealed class SaveResult {
        data class Failure(val isNewPost: Boolean) : SaveResult()
        data class Success(val isNewPost: Boolean) : SaveResult()
    }

    /**
     * Together with getUploadProgress, only SAVING yields a progress value in the published
     * result.
     */
    enum class SaveState {
        SAVING,
        SAVED,
        SAVE_FAILED
    }

}
