/*
 * Drives a project preview screen. The init block reads the project key from saved state and
 * builds a PostCreateModule configured with the actions the screen offers. It then mirrors the
 * module's view data into uiState and turns each listener callback into a UiEvent queued on
 * events. Both the view-data observer and the listener subscription are registered with
 * addCloseable, so they are released when the ViewModel is cleared without an onCleared override.
 * Consumers read state from uiState and collect events for one-off navigation, download, share and
 * email actions.
 */
package app.projects.viewmodel

import app.di.DependencyProvider
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.actions.PostCreateListener
import app.actions.PostCreateModule
import app.actions.ProjectPreviewPresenterOptionsData
import app.database.UserSessionManager
import app.download.DownloadedFileEvent
import app.gates.IntentLauncher
import app.post.viewdata.ProjectPreviewViewData
import app.ui2.asMutable
import app.ui2.toKeys
import com.allator.probuild.app.common.model.api.SavedStateStore
import kotlinx.coroutines.channels.Channel

/**
 * Holds the project preview state as LiveData and forwards the store's
 * listener callbacks as [UiEvent]s through [events].
 */
class ProjectDetailViewModel(
    application: Application,
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    val store: PostCreateModule
    val projectKey: String

    val uiState: LiveData<ProjectPreviewViewData> = MutableLiveData()

    /**
     * Unbounded channel of one-off UI events.
     */
    val events = Channel<UiEvent>(capacity = Channel.UNLIMITED)

    init {
        // The key is read by its string name rather than through generated Args. If it is absent,
        // checkNotNull throws IllegalStateException with the message Missing projectKey, and the
        // ViewModel cannot be created.
        projectKey = checkNotNull(savedStateHandle["EXTRA_PROJECT_KEY"]) { "Missing projectKey" }
        val savedStateStore = SavedStateStore(savedStateHandle)
        val launcher = IntentLauncher(application)
        // isSendEmailSupported is evaluated once here from hasMailApp. A mail app installed later
        // is not reflected until a new ViewModel is created.
        store = PostCreateModule(
            dependencyProvider,
            savedStateStore,
            users.currentUser.toKeys(),
            ProjectPreviewPresenterOptionsData(
                projectKey = projectKey,
                isShareFilesSupported = true,
                isTakePhotosSupported = true,
                isSelectPhotosSupported = true,
                isCreateEstimateAndInvoiceSupported = true,
                isSendEmailSupported = launcher.hasMailApp()
            ),
        )

        // The nullable cast lets a null emission clear uiState. If asMutable returns null, nothing
        // is written.
        val disposer = store.observeViewData { payload ->
            uiState.asMutable()?.value = payload as ProjectPreviewViewData?
        }
        addCloseable(AutoCloseable { disposer() })

        // Bind nav/events
        val disposeListener = store.subscribe(object : PostCreateListener {
            // trySend on an UNLIMITED channel does not suspend and fails only if the channel is
            // closed. Events raised before any collector is active are therefore buffered rather
            // than dropped.
            override fun onNavigateToPostCreate(actionKeyOnFirstLoad: String) {
                events.trySend(UiEvent.NavigateToPostCreateEvent(actionKeyOnFirstLoad))
            }

            override fun onNavigateToPostEdit(postKey: String) {
                events.trySend(UiEvent.NavigateToPostEditEvent(postKey))
            }

            override fun onDownloadedFile(event: DownloadedFileEvent) {
                events.trySend(UiEvent.DownloadedFileReadyEvent(event))
            }

            override fun onSharePhotosReady(paths: List<String>) {
                events.trySend(UiEvent.SharePhotosReadyEvent(paths))
            }

            override fun onShareFilesReady(paths: List<String>) {
                events.trySend(UiEvent.ShareFilesReadyEvent(paths))
            }

            override fun onSendEmailReady(emailSubject: String, emailBody: String, paths: List<String>) {
                events.trySend(UiEvent.SendEmailReadyEvent(emailSubject, emailBody, paths))
            }

            override fun onNavigateBack() {
                events.trySend(UiEvent.NavigateBackEvent)
            }
        })
        addCloseable(AutoCloseable { disposeListener() })
    }

    /**
     * A channel delivers each element to a single receiver, so two concurrent collectors of events
     * would split these one-off events between them.
     */
    sealed interface UiEvent {
        data class DownloadedFileReadyEvent(
            val sourceEvent: DownloadedFileEvent,
        ) : UiEvent

        data object NavigateBackEvent : UiEvent

        data class NavigateToPostCreateEvent(
            val actionKeyOnFirstLoad: String,
        ) : UiEvent

        data class NavigateToPostEditEvent(
            val postKey: String,
        ) : UiEvent

        data class ShareFilesReadyEvent(
            val paths: List<String>,
        ) : UiEvent

        data class SharePhotosReadyEvent(
            val paths: List<String>,
        ) : UiEvent

        data class SendEmailReadyEvent(
            val emailSubject: String,
            val emailBody: String,
            val paths: List<String>
        ) : UiEvent
    }

    companion object {
        const val BATCH_SIZE = 8
    }
}
