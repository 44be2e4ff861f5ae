/*
 * Connects a post preview presenter to its screen. The presenter factory is built from the
 * navigation arguments, the current user and a saved-state store. Its view data is copied into a
 * LiveData, and each file action callback becomes a one-shot event on a channel that the screen
 * collects. Both the observation and the callback subscription are released through addCloseable
 * when the ViewModel is cleared. Content URIs handed in from outside are copied into the file
 * store and then added to the presenter as files.
 */
package app.projects.viewmodel

import android.app.Application
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.actions.FileActionCallbacks
import app.actions.ItemActionsPresenter
import app.actions.PostPreviewPresenterOptionsData
import app.actions.ProjectPreviewPresenterFactory
import app.database.UserSessionManager
import app.devicestorage.FileStore
import app.devicestorage.ImageSource
import app.di.DependencyProvider
import app.download.DownloadedFileEvent
import app.gates.IntentLauncher
import app.post.viewdata.PostPreviewViewData
import app.projects.ui.PostPreviewFragmentArgs
import app.ui2.asMutable
import app.ui2.toKeys
import app.util.toFileInfo
import com.allator.probuild.app.common.model.api.SavedStateStore
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class FileShareViewModel(
    application: Application,
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
    private val fileStore: FileStore
) : ViewModel() {

    /**
     * These are outcomes the screen reacts to once. They travel through events rather than state,
     * so each one is consumed by whichever collector receives it.
     */
    sealed interface FileShareEvent {
        data object NavigateBackEvent : FileShareEvent
        data object NavigateToPostEditEvent : FileShareEvent

        data class ShareFilesReadyEvent(
            val paths: List<String>
        ) : FileShareEvent

        data class DownloadedFileReadyEvent(
            val sourceEvent: DownloadedFileEvent
        ) : FileShareEvent

        data class SnackBarErrorEvent(val message: String) : FileShareEvent

        data class SendEmailReadyEvent(
            val emailSubject: String,
            val emailBody: String,
            val paths: List<String>) : FileShareEvent

        data class SharePhotosReadyEvent(
            val paths: List<String>
        ) : FileShareEvent
    }

    /**
     * These are the navigation arguments restored from saved state. projectKey and postKey select
     * the post the presenter works on.
     */
    val stateHolder = PostPreviewFragmentArgs.fromSavedStateHandle(savedStateHandle)
    /**
     * Email sending is offered only if IntentLauncher finds a mail app at construction time, while
     * file sharing is always enabled.
     */
    val dependencies = ProjectPreviewPresenterFactory(
        dependencyProvider = dependencyProvider,
        observablePreferences = SavedStateStore(savedStateHandle),
        appUser = users.currentUser.toKeys(),
        options = PostPreviewPresenterOptionsData(
            projectKey = stateHolder.projectKey,
            postKey = stateHolder.postKey,
            isShareFilesSupported = true,
            isSendEmailSupported = IntentLauncher(application).hasMailApp(),
        ),
    )

    /**
     * The property is typed read-only but backed by MutableLiveData, so the observer in init can
     * write through asMutable.
     */
    val state: LiveData<PostPreviewViewData> = MutableLiveData()

    /**
     * With unlimited capacity, trySend from the callbacks never fails for lack of room. Events
     * queue until the screen collects them.
     */
    val events = Channel<FileShareEvent>(Channel.UNLIMITED)
    init {
        // The safe call skips the update when asMutable yields null. The nullable cast lets a null
        // view data clear the state, but any other type would throw.
        val stopObserving = dependencies.observeViewData { state.asMutable()?.value = it as PostPreviewViewData? }
        // Observation stops when the ViewModel is cleared, so the presenter no longer writes into
        // this LiveData.
        addCloseable { stopObserving() }
        // The returned function removes this listener from the presenter.
        val unsubscribe = dependencies.subscribe(
            object : FileActionCallbacks {
                override fun onFinished(message: String?) {
                    // A non-null message appears as a short toast on the application context.
                    // Navigating back is queued whether or not a message was given.
                    message?.let {
                        Toast.makeText(application, it, Toast.LENGTH_SHORT).show()
                    }
                    events.trySend(FileShareEvent.NavigateBackEvent)
                }

                override fun onDownloadedFile(event: DownloadedFileEvent) {
                    events.trySend(FileShareEvent.DownloadedFileReadyEvent(event))
                }

                override fun onSnackBarError(message: String) {
                    events.trySend(FileShareEvent.SnackBarErrorEvent(message))
                }

                override fun onNavigateToPostEdit() {
                    events.trySend(FileShareEvent.NavigateToPostEditEvent)
                }

                override fun onShareFilesReady(paths: List<String>) {
                    events.trySend(FileShareEvent.ShareFilesReadyEvent(paths))
                }

                override fun onSharePhotosReady(paths: List<String>) {
                    events.trySend(FileShareEvent.SharePhotosReadyEvent(paths))
                }

                override fun onSendEmailReady(emailSubject: String, emailBody: String, paths: List<String>) {
                    events.trySend(FileShareEvent.SendEmailReadyEvent(emailSubject, emailBody, paths))
                }
            }
        )
        addCloseable { unsubscribe() }
    }

    // Stores each received content URI in the file store and adds the stored files to the presenter.
    fun loadFileMetadata(contentUris: List<Uri>) = viewModelScope.launch {
        // mapNotNull drops every URI for which the store returns null, so three URIs with one
        // failed save add two files. All saves finish before any file reaches the presenter.
        contentUris.mapNotNull { uri ->
            fileStore.saveContent(ImageSource.UriContent(uri))
        }.forEach {
            // Files are added in the same order as the incoming URIs.
            dependencies.presenter.addFile(it.toFileInfo())
        }
    }
}
