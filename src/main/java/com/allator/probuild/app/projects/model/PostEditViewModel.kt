/*
 * Connects a post editor module to an Android screen, keeping the screen's state in a
 * SavedStateHandle. Editor view data goes to the effects LiveData, and editor callbacks become
 * UiEvent values queued on actionChannel. Content URIs are saved to the FileStore in parallel and
 * then uploaded through the editor's router, while the list of URIs still pending drives
 * contentUriCount. A photo selection is stored as a map from file reference to attachment key, so
 * selectFileInEditor can later resolve a picked file to its attachment.
 */
package com.allator.probuild.app.projects.model

import app.actions.ActionListener
import app.actions.PostEditModule
import app.actions.PostEditPresenterOptionsData
import android.app.Application
import android.net.Uri
import android.os.Parcelable
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.allator.probuild.R
import com.allator.probuild.app.common.data.FileReference
import com.allator.probuild.app.common.data.toFileReference
import com.allator.probuild.app.common.model.api.SavedStateStore
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.devicestorage.FileStore
import app.devicestorage.ImageSource
import app.download.DownloadedFileEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import app.core.Logger
import app.photo.PostPhotoSelection
import app.projects.ui.PostEditFragmentArgs
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.util.toFileInfo
import app.post.viewdata.PostEditViewData

class PostEditViewModel(
    private val application: Application,
    private val fileStore: FileStore,
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * The project and post keys read here from the navigation arguments are passed into the editor
     * options below.
     */
    val mediaPicker = PostEditFragmentArgs.fromSavedStateHandle(savedStateHandle)
    /**
     * SavedStateStore wraps the same savedStateHandle that this class uses for its own keys, so
     * the editor's state and this state are saved together.
     */
    val postEditor = PostEditModule(
        dependencyProvider = dependencyProvider,
        store = SavedStateStore(savedStateHandle),
        appUser = users.currentUser.toKeys(),
        options = PostEditPresenterOptionsData(
            projectKey = mediaPicker.projectKey,
            postKey = mediaPicker.postKey,
            isTakePhotosSupported = true,
            isSelectPhotosSupported = true,
            isCreateEstimateAndInvoiceSupported = true
        )
    )

    /**
     * Declared as LiveData, but the value is a MutableLiveData, which lets setValueIfMutable write
     * editor view data into it.
     */
    val effects: LiveData<PostEditViewData> = MutableLiveData<PostEditViewData>()
    /**
     * With unlimited capacity, trySend from the listener does not fail for lack of room, and
     * events wait until the UI collects them.
     */
    val actionChannel: Channel<PostEditViewModel.UiEvent> = Channel(Channel.UNLIMITED)
    /**
     * Counts the URIs still being saved, and a missing list counts as 0; for example, 3 URIs give
     * 3, then 2 after one finishes, then 0 once the list is cleared.
     */
    val contentUriCount: LiveData<Int> = savedStateHandle
        .getLiveData<ArrayList<Uri>>(STATE_SAVING_CONTENT_URIS)
        .map { it?.size ?: 0 }

    init {
        // Only non-null values that cast to PostEditViewData reach effects.
        val disposable = postEditor.observeViewData {
            (it as PostEditViewData?)?.let { viewData -> effects.setValueIfMutable(viewData) }
        }
        // Runs when the ViewModel is cleared, so the editor no longer calls back into a dead
        // ViewModel.
        addCloseable {
            disposable.invoke()
        }
        // Each listener callback except onMessage is turned into one UiEvent on actionChannel.
        val disposableListener = postEditor.subscribe(object : ActionListener {
            override fun onCreateEstimate() {
                actionChannel.trySend(
                    PostEditViewModel.UiEvent.ActionCreateEstimate
                )
            }

            override fun onCreateInvoice() {
                actionChannel.trySend(
                    PostEditViewModel.UiEvent.ActionCreateInvoice
                )
            }

            override fun onDownloadedFileReady(event: DownloadedFileEvent) {
                actionChannel.trySend(
                    PostEditViewModel.UiEvent.DownloadedFileReadyEvent(event)
                )
            }

            override fun onMessage(message: String) {

            }

            override fun onNavigateBack() {
                actionChannel.trySend(
                    PostEditViewModel.UiEvent.NavigateBackEvent
                )
            }

            override fun onSelectFiles() {
                actionChannel.trySend(
                    PostEditViewModel.UiEvent.ActionSelectFiles
                )
            }

            override fun onSelectInvoiceOrEstimate() {
                actionChannel.trySend(
                    PostEditViewModel.UiEvent.ActionSelectInvoiceOrEstimate
                )
            }

            override fun onSelectPhotos() {
                actionChannel.trySend(
                    PostEditViewModel.UiEvent.ActionSelectPhotos
                )
            }

            override fun onTakePhotos() {
                actionChannel.trySend(
                    PostEditViewModel.UiEvent.ActionTakePhotos
                )
            }

            override fun onError(message: String) {
                actionChannel.trySend(
                    PostEditViewModel.UiEvent.SnackBarErrorEvent(message)
                )
            }

        })
        addCloseable {
            disposableListener.invoke()
        }
    }

    /**
     * Maps the selected photo first and then every photo in allPhotos; for a duplicate key, the
     * later allPhotos entry wins, and all photos without a file info collapse into one null key.
     */
    fun updateSelection(data: PostPhotoSelection) {
        val map = mapOf(
            data.selectedPhoto.file?.info?.toFileReference() to
                    data.selectedPhoto.attachmentKey
        ) + data.allPhotos.map {
            it.file?.info?.toFileReference() to it.attachmentKey
        }
        setOpenPhotoSelection(
            OpenPhotoSelection(map)
        )
    }

    /**
     * The returned Job lets the caller cancel or wait for the whole load.
     */
    fun launchContentUriLoad(contentUris: List<Uri>) : Job {
        return viewModelScope.launch {
            try {
                // Publishes the full list first, so contentUriCount shows every URI as pending
                // before any save starts.
                setContentUris(ArrayList(contentUris))
                // Saves every URI at the same time; joinAll keeps the channelFlow open until all
                // saves end, so collect returns only after the last URI.
                val done = channelFlow {
                    contentUris.map { uri ->
                        async {
                            val result = fileStore.saveContent(ImageSource.UriContent(uri))
                            // A failed save shows a toast and skips the upload.
                            if(result == null){
                                Toast.makeText(application, R.string.sth_went_wrong_try_again,
                                    Toast.LENGTH_SHORT).show()
                            } else {
                                postEditor.router.uploadFile(
                                    result.toFileInfo()
                                )
                            }
                            // Sent whether the save worked or not, so the URI always leaves the
                            // pending list.
                            trySend(uri)
                        }
                    }.joinAll()
                }
                // Drop each finished URI from the list of URIs still being saved
                done.collect { uri ->
                    val uris = getContentUris()
                        ?.filter { it != uri }
                        ?.let { ArrayList(it) }
                    // For example, pending [a, b, c] with b finished becomes [a, c].
                    setContentUris(uris)
                }
            } catch (e : Exception){
                // Errors are logged and not rethrown, so the Job ends normally.
                Logger.error(e)
            } finally {
                // Also runs on cancel or error, which resets contentUriCount to 0.
                setContentUris(null)
            }
        }
    }

    /**
     * Uses the map stored by updateSelection; if there is no selection or the file is not in it,
     * nothing is saved.
     */
    fun selectFileInEditor(file: FileReference) {
        val attachmentKey = getOpenPhotoSelection()
            ?.map
            ?.get(file)
        if(attachmentKey != null){
            postEditor.router.saveAttachment(attachmentKey)
        }
    }

    /**
     * Events sent from the editor callbacks to the screen through actionChannel.
     */
    sealed interface UiEvent {
        data object ActionTakePhotos : PostEditViewModel.UiEvent
        data object ActionSelectPhotos : PostEditViewModel.UiEvent
        data object ActionSelectFiles : PostEditViewModel.UiEvent
        data object ActionCreateInvoice : PostEditViewModel.UiEvent
        data object ActionCreateEstimate : PostEditViewModel.UiEvent
        data object NavigateBackEvent : PostEditViewModel.UiEvent
        data object ActionSelectInvoiceOrEstimate :
            PostEditViewModel.UiEvent

        data class SnackBarErrorEvent(
            val message: String
        ) : PostEditViewModel.UiEvent

        data class DownloadedFileReadyEvent(
            val sourceEvent: DownloadedFileEvent
        ) : PostEditViewModel.UiEvent
    }

    /**
     * Parcelable so that it can be kept in the SavedStateHandle under STATE_OPEN_PHOTOS.
     */
    @Parcelize
    data class OpenPhotoSelection(
        val map: Map<FileReference?,String?>
    ) : Parcelable


    private fun getOpenPhotoSelection() : OpenPhotoSelection?
        = savedStateHandle[STATE_OPEN_PHOTOS]

    private fun getContentUris() : ArrayList<Uri>?
            = savedStateHandle[STATE_SAVING_CONTENT_URIS]

    private fun setOpenPhotoSelection(selection: OpenPhotoSelection)
            = savedStateHandle.set(STATE_OPEN_PHOTOS, selection)

    private fun setContentUris(uris: ArrayList<Uri>?)
            = savedStateHandle.set(STATE_SAVING_CONTENT_URIS, uris)

    /**
     * Keys for this class's own entries in the SavedStateHandle.
     */
    companion object {
        private const val STATE_OPEN_PHOTOS = "STATE_OPEN_PHOTOS"
        private const val STATE_SAVING_CONTENT_URIS = "STATE_SAVING_CONTENT_URIS"
    }
}
