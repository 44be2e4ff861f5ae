/*
 * Backs a post editing screen by merging three live sources with the user's unsaved edits into one
 * PostData published through LiveData: the post in the realtime database, the key list from
 * PhotoSyncManager, and a loaded document view. The edits (message, roles, chosen or cleared
 * document, added and removed photos) live in SavedStateHandle, so they survive process
 * recreation. The database, key and document listeners and every change method end in updateState,
 * which publishes only after the post, keys, admin flag and document permission are all known.
 * savePost hands the merged details to PostPhotoSaver, and uploadPendingPhotos discards the draft.
 * Listeners are registered in init and removed in onCleared.
 */
package com.allator.probuild.app.posts.model

import android.app.Application
import android.net.Uri
import android.os.Parcelable
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import c9.PostPhotoSaver
import c9.SessionManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.allator.probuild.R
import com.allator.probuild.app.common.data.FileMetadata
import com.allator.probuild.app.common.data.FileReference
import com.allator.probuild.app.common.data.ImageMetadata
import com.allator.probuild.app.data.projects.Post
import com.allator.probuild.app.model.global.PhotoSyncManager
import com.allator.probuild.app.util.DataMapper
import com.allator.probuild.barestorage.BareStorage
import dc.LoaderListener
import ec.BareStorageListener
import f7.FileImportRequest
import f7.FileStore
import app.di.DependencyProvider
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import o8.UserMapper
import o8.post
import of.DocumentViewListener
import of.DocumentViewLoader
import of.DocumentViewRequest
import v9.DataService
import vf.DocumentViewData

class PostViewModel(
    private val application: Application,
    private val bareStorage: BareStorage,
    private val fileStore: FileStore,
    private val users: SessionManager,
    private val dependencyProvider: DependencyProvider,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * KEY_ entries are read from the incoming saved state as arguments, while EXTRA_ entries are
     * written by this view model to hold draft edits between recreations.
     */
    companion object {
        /**
         * Holds an ArrayList<Uri> that is imported as photos when the view model is first created,
         * and it is also counted by hasUnsavedChanges.
         */
        private const val KEY_CONTENT_URI = "bareteam.extra.photoContentUris"
        private const val KEY_PROJECT_KEY = "bareteam.extra.projectKey"
        private const val KEY_POST_KEY = "bareteam.extra.postKey"
        private const val EXTRA_POST_PHOTOS = "EXTRA_PHOTOS"
        private const val EXTRA_POST_PHOTOS_REMOVED = "EXTRA_PHOTOS_REMOVED"
        private const val EXTRA_POST_DOCUMENT_KEY = "EXTRA_DOCUMENT_KEY"
        private const val EXTRA_POST_DOCUMENT_KEY_REMOVED = "EXTRA_DOCUMENT_KEY_REMOVED"
        private const val EXTRA_POST_MESSAGE = "EXTRA_MESSAGE"
        private const val EXTRA_POST_ROLE_KEYS = "EXTRA_ROLE_KEYS"
        /**
         * Keeps a generated push key so that a recreated view model reuses the same new post key
         * instead of pushing another.
         */
        private const val EXTRA_NEW_POST_KEY = "EXTRA_NEW_POST_KEY"
        /**
         * Set after the initial content URIs are imported, so they are not imported again when the
         * view model is recreated.
         */
        private const val EXTRA_INITIAL_URIS_PROCESSED = "EXTRA_INITIAL_URIS_PROCESSED"
    }

    // FROM SAVED STATE

    private var documentKeyRemoved: Boolean?
        get() = savedStateHandle[EXTRA_POST_DOCUMENT_KEY_REMOVED]
        set(value) {
            // Null means the document choice is untouched, and true means the user cleared it, so
            // getActiveDocumentKey returns null even when the post has an attachment.
            savedStateHandle[EXTRA_POST_DOCUMENT_KEY_REMOVED] = value
        }

    /**
     * A document key chosen by the user that overrides the post's own documentAttachment, with
     * null meaning no override.
     */
    private var documentKey: String?
        get() = savedStateHandle[EXTRA_POST_DOCUMENT_KEY]
        set(value) {
            savedStateHandle[EXTRA_POST_DOCUMENT_KEY] = value
        }

    /**
     * Locally imported photos not yet saved to the post, made Parcelable so they can sit in saved
     * state, and empty by default.
     */
    private var photos: List<PostNewPhotoData> get() = savedStateHandle[EXTRA_POST_PHOTOS] ?: listOf()
    set(value) {
        savedStateHandle[EXTRA_POST_PHOTOS] = value
    }

    /**
     * Ids of saved storage photos that the user marked for removal, which buildPostDetails filters
     * out of the current list.
     */
    private var photosRemoved: List<String> get() = savedStateHandle[EXTRA_POST_PHOTOS_REMOVED] ?: listOf()
    set(value) {
        savedStateHandle[EXTRA_POST_PHOTOS_REMOVED] = value
    }

    /**
     * Null means the message is unedited, and buildPostDetails then falls back to the post's
     * stored message.
     */
    private var message: String? get() = savedStateHandle[EXTRA_POST_MESSAGE]
    set(value) {
        savedStateHandle[EXTRA_POST_MESSAGE] = value
    }

    /**
     * Null means the roles are unedited, and buildPostDetails then falls back to the post's
     * enabled roles, then to keys.
     */
    private var roleKeys: List<String>? get() = savedStateHandle[EXTRA_POST_ROLE_KEYS]
    set(value) {
        savedStateHandle[EXTRA_POST_ROLE_KEYS] = value
    }


    /**
     * Null until the first database callback; then holds postKey with the mapped Post, which may
     * be null, and updateState and buildPostDetails do nothing while it is null.
     */
    private var postEntry: Pair<String, Post?>? = null
    /**
     * The last list from photoSync, null until it has loaded, and used as the default role keys.
     */
    private var keys: List<String>? = null
    /**
     * The key being loaded paired with its view data, where null data means still loading; the key
     * is compared against incoming results to drop stale ones.
     */
    private var documentEntry: Pair<String?, DocumentViewData?>? = null
    private var documentCancel: (() -> Unit)? = null
    /**
     * Both flags are null until the screen sets them, and updateState waits for both.
     */
    private var isAdmin: Boolean? = null
    private var canEditDocuments: Boolean? = null

    private val postListener: ValueEventListener
    private val keysListener: LoaderListener
    private val documentListener: DocumentViewListener
    private val storageListener: BareStorageListener

    init {
        // Each snapshot replaces postEntry and then calls loadDocument, because the post's
        // document attachment may have changed.
        postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val post = DataMapper.toObject(dataSnapshot, Post::class.java)
                this@PostViewModel.postEntry = Pair(postKey, post)
                updateState()
                loadDocument()
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        }

        // Acts only once the sync manager has loaded and only when the key list actually changed,
        // so repeated callbacks cause no extra updates.
        keysListener = LoaderListener {
            if (photoSync.isLoaded) {
                val keys = photoSync.keys.toList()
                if (this.keys != keys) {
                    this.keys = keys
                    updateState()
                }
            }
        }

        // Drops view data for any key other than the one currently requested; if the user switches
        // from document A to B before A arrives, A's result is ignored, and after
        // clearDocumentCancel the null key matches nothing.
        documentListener = object : DocumentViewListener {
            override fun onViewData(viewData: DocumentViewData) {
                val documentKey = this@PostViewModel.documentEntry?.first
                if (documentKey == viewData.document.key) {
                    this@PostViewModel.documentEntry = Pair(documentKey, viewData)
                    updateState()
                }
            }
        }

        // A successful, complete storage event whose path equals the displayed document key sets
        // documentRemoved to true for the screen.
        storageListener =
            BareStorageListener { event ->
                if (event.isSuccess && event.isComplete) {
                    if (event.path ==
                        getPostData().value?.details?.document?.documentKey
                    ) {
                        documentRemoved.post(true)
                    }
                }
            }
    }

    /**
     * Stays null until updateState has every input it needs.
     */
    private val postData: MutableLiveData<PostData?> = MutableLiveData<PostData?>()

    private val documentRemoved: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    private val projectKey: String
    private val postKey: String
    private val isNewPost: Boolean
    private val database: DataService
    private val postFileStore: PostPhotoSaver

    private val postReference: DatabaseReference

    private val photoSync: PhotoSyncManager

    /**
     * Kotlin runs initializers and init blocks in textual order, so postData and documentRemoved
     * above already exist before the listeners registered here can fire.
     */
    init {

        database = DataService.getDefault(users.user)
        postFileStore = PostPhotoSaver(fileStore, database)

        // Set the project key
        projectKey =
            savedStateHandle.get<String>(KEY_PROJECT_KEY) ?: throw IllegalStateException("No past clients should ever NOT pass in a projectKey")

        // Set the post key (either is was selected, or newly created)
        val postKeyFromBundle = savedStateHandle.get<String>(KEY_POST_KEY)
        // The key comes from the arguments if present, else from a key generated earlier, else
        // from a fresh push key that is stored; e.g. a first launch pushes k1, and after
        // recreation saved state returns k1, so the draft keeps its key.
        postKey = if (postKeyFromBundle == null) {
            // Look up the previously generated key if available
            savedStateHandle.get<String>(EXTRA_NEW_POST_KEY)
                ?: run {
                    // Otherwise generate a new key and remember it
                    val newPostKey = database.projectRef(projectKey).ref.push().key
                        ?: throw IllegalStateException("Is valid path, can't happen")
                    savedStateHandle[EXTRA_NEW_POST_KEY] = newPostKey
                    newPostKey
                }
        } else {
            postKeyFromBundle
        }
        // A missing or empty argument key marks the post as new.
        isNewPost = postKeyFromBundle == null || postKeyFromBundle.isEmpty()

        // Set post reference
        postReference = database.postRef(projectKey, postKey).ref
        // Its callbacks fill postEntry, and until the first one arrives updateState publishes
        // nothing.
        postReference.addValueEventListener(postListener)

        // Photo syncing
        photoSync = PhotoSyncManager(database).apply {
            addListener(keysListener)
        }
        bareStorage.addListener(storageListener)

        // Add provided uri photos (if needed)
        val contentUris = savedStateHandle.get<ArrayList<Uri>>(KEY_CONTENT_URI)
        // Read as Any, so only a stored true counts as processed.
        val initialUrisProcessed = savedStateHandle.get<Any>(EXTRA_INITIAL_URIS_PROCESSED)
        if (contentUris != null && initialUrisProcessed != true) {
            addPhotos(contentUris)
            savedStateHandle[EXTRA_INITIAL_URIS_PROCESSED] = true
        }
        // Starts loading a document chosen in a restored draft; the post's own attachment is
        // loaded later from postListener.
        loadDocument()
    }

    // PUBLIC ACCESSORS

    data class PostData(
        val projectKey: String,
        val postKey: String,
        val canEdit: Boolean,
        val canEditDocuments: Boolean,
        val canAddDocuments: Boolean,
        val canAddPhotos: Boolean,
        val isPostNew: Boolean,
        val isPostMissing: Boolean,
        val details: PostDetailsData?,
        val documentView: DocumentViewData?
    )

    /**
     * Parcelize lets the list of new photos be stored in SavedStateHandle.
     */
    @Parcelize
    data class PostNewPhotoData(
        val fileMetadata: FileMetadata,
        val fileReference: FileReference.LocalFileReference,
        val imageMetadata: ImageMetadata
    ) : Parcelable

    /**
     * A photo already attached to the saved post, where fileKey is its attachment key.
     */
    data class PostSavedPhotoData(
        val fileKey: String,
        val fileReference: FileReference.StorageFileReference
    )

    /**
     * pendingDelete holds the saved photos marked for removal, and current lists the kept saved
     * references followed by the new local ones.
     */
    data class PostPhotosData(
        val pendingDelete: List<PostSavedPhotoData>,
        val pendingNew: List<PostNewPhotoData>,
        val current: List<FileReference>
    )

    data class PostDetailsData(
        val userKey: String,
        val roleKeys: List<String>,
        val message: String?,
        val documentLoading: Boolean,
        val document: PostDocumentData?,
        val photos: PostPhotosData
    )

    data class PostDocumentData(
        val documentKey: String,
        val documentDefinitionKey: String?,
        val documentName: String
    )

    fun getPostData(): LiveData<PostData?> {
        return postData
    }

    fun getPostKey(): String {
        return postKey
    }

    fun getProjectKey(): String {
        return projectKey
    }

    /**
     * Set to true by storageListener when the displayed document's storage path is reported.
     */
    fun getDocumentRemoved(): LiveData<Boolean> {
        return documentRemoved
    }

    /**
     * Any non-null edit counts, even one equal to the stored value; e.g. typing the post's
     * existing message makes message non-null and returns true. A non-empty initial URI list also
     * counts.
     */
    fun hasUnsavedChanges(): Boolean {
        val contentUris = savedStateHandle.get<ArrayList<Uri>>(KEY_CONTENT_URI)
        return roleKeys != null ||
                message != null ||
                documentKey != null ||
                documentKeyRemoved != null ||
                photos.isNotEmpty() ||
                photosRemoved.isNotEmpty() ||
                (contentUris != null && contentUris.isNotEmpty())
    }

    // PUBLIC FUNCTIONS

    fun setCanEditDocuments(updatedCanEditDocuments: Boolean) {
        // Returning early when unchanged avoids rebuilding and re-comparing the state.
        if (this.canEditDocuments == updatedCanEditDocuments) {
            return
        }
        this.canEditDocuments = updatedCanEditDocuments
        updateState()
    }

    /**
     * Passing null records a removal flag of true, and a key records false, which
     * getActiveDocumentKey treats like null. loadDocument runs first so documentEntry already
     * points at the new key when the state is built.
     */
    fun changeDocument(documentKey: String?) {
        this.documentKey = documentKey
        this.documentKeyRemoved = documentKey == null
        loadDocument()
        updateState()
    }

    /**
     * Returning early when unchanged avoids a redundant state rebuild.
     */
    fun setAdmin(updatedIsAdmin: Boolean) {
        if (this.isAdmin == updatedIsAdmin) {
            return
        }
        this.isAdmin = updatedIsAdmin
        updateState()
    }

    fun changeMessage(message: String) {
        if (this.message != message) {
            this.message = message
            updateState()
        }
    }

    fun changeRoleKeys(roleKeys: List<String>) {
        if (this.roleKeys != roleKeys) {
            this.roleKeys = roleKeys
            updateState()
        }
    }

    /**
     * Saved storage photos are only marked by id for removal, and other non-local references just
     * trigger an update. A local photo has its file deleted and is dropped from the list, while an
     * unknown local reference returns without any update.
     */
    fun removePhoto(fileReference: FileReference) = viewModelScope.launch {
        if (fileReference !is FileReference.LocalFileReference) {
            if (fileReference is FileReference.StorageFileReference) {
                photosRemoved = photosRemoved + listOf(fileReference.id)
            }
            updateState()
            return@launch
        }
        val photo = photos.firstOrNull { it.fileReference == fileReference } ?: return@launch
        fileStore.delete(photo.fileMetadata.id)
        photos = photos.filter { it != photo }
        updateState()
    }

    /**
     * Returns false while the post or the keys have not loaded. A new post saves with its document
     * if one is shown, otherwise with its photos. An existing post is updated as a document post
     * or a photo post by its type, and a missing existing post matches no branch but still returns
     * true.
     */
    suspend fun savePost(): Boolean {
        val postEntry = this.postEntry ?: return false
        val post = postEntry.second
        val details = buildPostDetails() ?: return false
        if (isNewPost && details.document != null) {
            postFileStore.saveWithDocument(
                projectKey,
                postKey,
                details.roleKeys,
                details.message,
                details.document
            )
        } else if (isNewPost) {
            postFileStore.createPost(projectKey, postKey, details.roleKeys, details.message, details.photos)
        } else if (post != null && post.isDocumentType()) {
            postFileStore.updateDocumentPost(projectKey, postKey, post, details.roleKeys, details.message, details.document)
        } else if (post != null) {
            postFileStore.updatePost(projectKey, postKey, post, details.roleKeys, details.message, details.photos)
        }
        return true
    }

    /**
     * Each URI is imported and its image metadata loaded; a failure shows a toast and skips only
     * that URI. With three URIs where the second fails, two photos are appended in one write after
     * the loop.
     */
    fun addPhotos(contentUris: List<Uri>) = viewModelScope.launch {
        val newPhotos = mutableListOf<PostNewPhotoData>()
        for (contentUri in contentUris) {
            val fileMetadata = fileStore.importFile(FileImportRequest.Uri(contentUri))
            val imageMetadata = fileMetadata?.let { fileStore.loadImageMetadata(it.id) }
            val newPhoto = if (fileMetadata != null && imageMetadata != null) {
                PostNewPhotoData(fileMetadata, FileReference.LocalFileReference(fileMetadata.id), imageMetadata)
            } else {
                Toast.makeText(application, R.string.error_failed_to_save_file, Toast.LENGTH_SHORT)
                    .show()
                null
            }
            if (newPhoto != null) {
                newPhotos.add(newPhoto)
            }
        }
        photos = photos + newPhotos
        updateState()
    }

    /**
     * Returns false unless the post has loaded and exists, then deletes its attachments and
     * discards the local draft through uploadPendingPhotos.
     */
    suspend fun deletePost(): Boolean {
        val postEntry = this.postEntry ?: return false
        val post = postEntry.second ?: return false
        postFileStore.deleteAttachments(projectKey, postKey, post)
        uploadPendingPhotos()
        return true
    }

    /**
     * The photo list is copied before the fields are reset, so its local files can still be
     * deleted afterwards. Clearing every edit field makes hasUnsavedChanges false unless content
     * URIs remain, and no state update is published.
     */
    suspend fun uploadPendingPhotos() {
        val photos = this.photos
        this.roleKeys = null
        this.message = null
        this.documentKey = null
        this.documentKeyRemoved = null
        this.photos = listOf()
        this.photosRemoved = listOf()
        for (photo in photos) {
            fileStore.delete(photo.fileMetadata.id)
        }
    }

    /**
     * Handles three cases: no active key cancels any load and refreshes the state, the same key as
     * the current entry does nothing, and a new key cancels the old load and starts another.
     */
    private fun loadDocument() {
        val activeDocumentKey = getActiveDocumentKey()
        if (activeDocumentKey == null) {
            clearDocumentCancel()
            updateState()
            return
        }
        // Skipping here keeps every post snapshot from restarting a load that is already running
        // or done.
        if (documentEntry?.first == activeDocumentKey) {
            return
        }
        clearDocumentCancel()
        // Null data marks the document as loading, which buildPostDetails reports as
        // documentLoading.
        documentEntry = Pair(activeDocumentKey, null)
        val currentIdentity = UserMapper.toIdentity(users.user)
        // includeDeleted is set so a document that was deleted can still be viewed from the post.
        val request = DocumentViewRequest(
            definitionKey = null,
            fullDefinitionKey = null,
            documentKey = activeDocumentKey,
            projectKey = null,
            showDefinition = true,
            showValue = true,
            showFields = false,
            includeDeleted = true
        )
        val loader = DocumentViewLoader(dependencyProvider, currentIdentity, request)
        // Start loading and keep the callback that cancels it
        documentCancel = loader.load(documentListener)
        updateState()
    }

    /**
     * Forgetting the entry makes the next loadDocument start fresh and makes documentListener
     * reject late results.
     */
    private fun clearDocumentCancel() {
        documentCancel?.invoke()
        // Remove any existing jobs
        documentCancel = null
        documentEntry = null
    }

    /**
     * Returns without publishing until postEntry, isAdmin, the details (which need keys) and
     * canEditDocuments are all present.
     */
    private fun updateState() {
        // Determine if can edit
        val postEntry = this.postEntry ?: return
        val postKey = postEntry.first
        val post = postEntry.second

        val isAdmin = this.isAdmin ?: return
        val details = buildPostDetails() ?: return
        val canEditDocuments = this.canEditDocuments ?: return
        // For a new post the creator falls back to the current user, so canEdit is true.
        val canEdit = isAdmin || details.userKey == users.user.userKey

        // Documents can only be added while there are no photos
        val canAddDocuments = (post == null || post.isDocumentType()) && details.photos.current.isEmpty()

        // Photos can only be added while there is no document
        val canAddPhotos = (post == null || !post.isDocumentType()) && getActiveDocumentKey() == null

        val updateData = PostData(
            projectKey = projectKey,
            postKey = postKey,
            isPostNew = isNewPost,
            isPostMissing = !isNewPost && post == null,
            canAddPhotos = canEdit && canAddPhotos,
            canAddDocuments = canEditDocuments && canAddDocuments,
            canEditDocuments = canEditDocuments,
            canEdit = canEdit,
            details = details,
            documentView = documentEntry?.second
        )

        // Must be different to submit state
        if (postData.value != updateData) {
            // Data class equality lets an identical rebuild skip notifying observers.
            postData.post(updateData)
        }
    }

    private fun buildPostDetails(): PostDetailsData? {
        val postEntry = this.postEntry ?: return null
        val keys = this.keys ?: return null
        val post = postEntry.second
        val documentEntry = this.documentEntry?.second

        val postDocument = documentEntry?.let {
            PostDocumentData(
                documentKey = it.document.key,
                documentDefinitionKey = it.document.definitionKey,
                documentName = it.document.name
            )
        }

        // Saved photos of the post (only those with a generation)
        val photos =
            post?.photoAttachments?.toSortedMap()?.mapNotNull { (photoKey, photo) ->
                photo.generation?.let { generation ->
                    PostSavedPhotoData(
                        photoKey,
                        FileReference.StorageFileReference(
                            database.postFileRef(projectKey, postKey, photoKey).path,
                            generation
                        )
                    )
                }
            } ?: listOf()

        // Compute changes
        val photosRemoved = this.photosRemoved
        // Saved photos are split by id into those kept and those marked for removal.
        val existingPhotos = photos.filter { it.fileReference.id !in photosRemoved }
        val removedPhotos = photos.filter { it.fileReference.id in photosRemoved }

        // Falls back from the edited roles, to the post's roles mapped to true, to all keys; e.g.
        // post roles {a: true, b: false} with no edit give [a].
        val roleKeys = roleKeys ?: post?.roles?.filterValues { it }?.keys?.toList() ?: keys
        val message = this.message ?: post?.message
        // True while a document is active but its view data has not arrived.
        val documentNeedingToLoad = getActiveDocumentKey() != null && postDocument == null
        val newPhotos = this.photos

        val removedPhotosData =
            PostPhotosData(removedPhotos, newPhotos, existingPhotos.map { it.fileReference } + newPhotos.map { it.fileReference })

        // A new or missing post has no createdBy, so the current user becomes the owner.
        return PostDetailsData(
            userKey = post?.createdBy ?: users.user.userKey,
            roleKeys = roleKeys,
            message = message,
            documentLoading = documentNeedingToLoad,
            document = postDocument,
            photos = removedPhotosData
        )
    }

    /**
     * The user's choice overrides the post attachment, and the removal flag overrides both; e.g. a
     * post with D1 where D2 was chosen gives D2, and after changeDocument(null) gives null.
     */
    private fun getActiveDocumentKey(): String? {
        val documentKey = this.documentKey ?: postEntry?.second?.documentAttachment?.documentKey
        return if (documentKeyRemoved == true) null else documentKey
    }

    /**
     * Unregisters every listener added in init and cancels any pending document load.
     */
    override fun onCleared() {
        postReference.removeEventListener(postListener)
        photoSync.removeListener(keysListener)
        photoSync.release()
        bareStorage.removeListener(storageListener)
        clearDocumentCancel()
    }

}
