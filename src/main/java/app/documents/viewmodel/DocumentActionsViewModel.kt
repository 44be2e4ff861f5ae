/*
 * Runs a preview screen for the document whose key comes from the navigation args. Two components
 * are built for the current user. The preview component's view data feeds viewData, and its
 * callbacks arrive through listener. The edit presenter factory's view data feeds printViewData.
 * Callbacks become DocumentActionEvent values on an unbounded channel for the screen to consume,
 * and workflow requests go to PendingWorkflowManager. Every subscription is closed through
 * addCloseable when the ViewModel is cleared.
 */
package app.documents.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.database.PendingWorkflowManager
import app.database.UserSessionManager
import app.database2.DatabasePaths
import app.di.DependencyProvider
import app.document.args.DocumentPreviewFragmentArgs
import app.document.edit.DocumentEditPresenterFactory
import app.document.edit.DocumentListCallbacks
import app.document.edit.DocumentPreviewComponent
import app.document.edit.DocumentPreviewPresenterOptionsData
import app.document2.DocumentKey
import app.eltatec.WorkflowCreatedEvent
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.viewdata2.DocumentInfoPreviewViewData
import app.viewdata2.DocumentMetadataViewData
import app.viewdata2.DocumentPreviewViewData
import com.allator.probuild.R
import com.allator.probuild.app.documents.data.EmailComposerData
import com.allator.probuild.app.util.toEmailRequest
import kotlinx.coroutines.channels.Channel

class DocumentActionsViewModel(
    dependencyProvider: DependencyProvider,
    private val application: Application,
    private val users: UserSessionManager,
    private val workflows: PendingWorkflowManager,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    val args = DocumentPreviewFragmentArgs.fromSavedStateHandle(savedStateHandle)

    /**
     * The preview allows printing but not PDF sharing, and it resolves file locations through
     * buildPath.
     */
    private val documentRepository = DocumentPreviewComponent(
        dependencyProvider = dependencyProvider,
        appUser = users.currentUser.toKeys(),
        options = DocumentPreviewPresenterOptionsData(
            documentKey = args.documentKey,
            isPrintSupported = true,
            isSharePdfSupported = false,
            pathTransformer = ::buildPath
        ),
    )

    private val emailRepository = DocumentEditPresenterFactory(
        dependencyProvider = dependencyProvider,
        appUser = users.currentUser.toKeys(),
        documentKey = args.documentKey
    )

    private val _viewData = MutableLiveData<DocumentPreviewViewData>()
    private val _printViewData = MutableLiveData<DocumentInfoPreviewViewData>()

    /**
     * Unbounded, so trySend always succeeds and queued events wait until the screen collects them.
     */
    private val _events = Channel<DocumentActionEvent>(
        capacity = Channel.UNLIMITED
    )

    init {
        val viewDataSubscription = documentRepository.observeViewData { viewData ->
            _viewData.setValueIfMutable(viewData as DocumentPreviewViewData)
        }
        addCloseable { viewDataSubscription() }
        val printSubscription = emailRepository.observeViewData { viewData ->
            _printViewData.setValueIfMutable(viewData as DocumentInfoPreviewViewData)
        }
        addCloseable { printSubscription() }
    }

    /**
     * Property initializers and init blocks run in source order. This field must stay above the
     * second init block, or subscribe would receive a null listener.
     */
    private val listener = object : DocumentListCallbacks() {
        // Wraps the metadata's eltaTecKey in a DocumentKey and emits CopyCreatedEvent.
        override fun onDocumentSelected(metadata: DocumentMetadataViewData) {
            _events.trySend(
                DocumentActionEvent.CopyCreatedEvent(
                    documentRecord = DocumentKey(
                        documentKey = metadata.eltaTecKey
                    )
                )
            )
        }

        // Emits the same CopyCreatedEvent as selection, built from the deselected item's key.
        override fun onDocumentDeselected(metadata: DocumentMetadataViewData) {
            _events.trySend(
                DocumentActionEvent.CopyCreatedEvent(
                    documentRecord = DocumentKey(
                        documentKey = metadata.eltaTecKey
                    )
                )
            )
        }

        // The text is forwarded unchanged as a snackbar message.
        override fun onQueryChanged(message: String) {
            _events.trySend(
                DocumentActionEvent.SnackBarErrorEvent(
                    message = message
                )
            )
        }

        // The toast uses the application context, so it does not depend on any fragment.
        // Navigation back is queued right after it.
        override fun onSearchSubmitted(message: String) {
            Toast.makeText(
                application,
                message,
                Toast.LENGTH_SHORT
            ).show()
            _events.trySend(
                DocumentActionEvent.NavigateBackEvent
            )
        }

        override fun onCancel() {
            _events.trySend(
                DocumentActionEvent.NavigateBackEvent
            )
        }

        // The message is the resource string, a space, then the preview title. If viewData has no
        // value yet, the title part reads "null".
        override fun onDone() {
            _events.trySend(
                DocumentActionEvent.PrintReportEvent(name = "${application.getString(R.string.success_report_has_been_created)} ${viewData.value?.title}")
            )
        }

        override fun onRefresh() {
            throw IllegalStateException("Not implemented")
        }

        // The workflow path is built under the current user's documents path from
        // event.workflowKey. Dependent file paths are passed as a set, so duplicates collapse.
        override fun onItemClicked(event: WorkflowCreatedEvent) {
            val task = DatabasePaths.forDocuments(users.currentUser)
                .workflow(event.workflowKey).path()
            workflows.startWorkflow(
                users.currentUser,
                task,
                event.dependentFilePaths.toSet()
            )
        }
    }

    /**
     * Runs after listener is initialized; see the note on that field.
     */
    init {
        val documentSubscription = documentRepository.subscribe(listener)
        addCloseable { documentSubscription() }
    }

    val printViewData: LiveData<DocumentInfoPreviewViewData>
        get() = _printViewData

    val viewData: LiveData<DocumentPreviewViewData>
        get() = _viewData


    sealed interface DocumentActionEvent {
        data class PrintReportEvent(val name: String) : DocumentActionEvent

        data object NavigateBackEvent : DocumentActionEvent
        data class CopyCreatedEvent(val documentRecord: DocumentKey) : DocumentActionEvent

        data class SnackBarErrorEvent(val message: String) : DocumentActionEvent
    }

    val events: Channel<DocumentActionEvent>
        get() = _events

    // Device files are served by their id; otherwise PDFs are served from storage by path.
    private fun buildPath(path: String, url: String?, isPdf: Boolean): String? {
        // A url always wins, so url "abc" gives "/api/device/abc" even when isPdf is true. With no
        // url, isPdf true and path "a/b.pdf" give "/api/storage/a/b.pdf". Otherwise the result is
        // null.
        return if (url != null) {
            "/api/device/$url"
        } else if (isPdf) {
            "/api/storage/$path"
        } else {
            null
        }
    }

    fun getDocumentRepository() = documentRepository.presenter

    /**
     * A null result from toEmailRequest makes error() throw IllegalStateException. A valid request
     * starts a workflow on the preview presenter under the current user key.
     */
    fun composeEmail(composerData: EmailComposerData) {
        val userKey = users.currentUser.userKey
        val request =
            composerData.toEmailRequest() ?: error("Invalid compose email data")
        getDocumentRepository().startWorkflow(
            userKey!!, request
        )
    }

}
