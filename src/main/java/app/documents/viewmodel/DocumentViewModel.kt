/*
 * Connects a document-edit presenter to Android UI state. On creation it builds the presenter from
 * the navigation arguments, the current user and any saved restore JSON, then turns its view data
 * and callbacks into LiveData streams for the screen. View data goes through onViewDataChanged,
 * which also separates out the markup and delete dialog states. One-off callbacks become Toasts or
 * single-shot events. Uploads copy content URIs into the file store before passing file info to
 * the presenter's actions, and saveState writes the presenter state back under the key that init
 * reads.
 */
package app.documents.viewmodel

import android.app.Application
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.gates.SingleLiveEvent
import app.devicestorage.FileStore
import app.devicestorage.ImageSource
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.document.edit.ConfiguredAppUserProvider
import app.document.edit.DocumentEditPresenterOptionsData
import app.document.edit.DocumentViewCallbacks
import app.document.edit.FormActions
import app.eltatec.OpenRowEvent
import app.eltatec.ScrollToElementEvent
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.util.toFileInfo
import app.model3.DialogViewData
import app.markup.MarkupOrDiscountDialog
import app.viewdata2.DocumentEditViewData
import app.viewdata2.DocumentMetadataViewData
import com.allator.probuild.app.common.data.FileMetadata
import com.allator.probuild.app.common.model.api.SavedStateStore
import kotlinx.coroutines.launch
import app.document.args.DocumentEditFragmentArgs

internal class DocumentViewModel(
    dependencyProvider: DependencyProvider,
    private val application: Application,
    private val users: UserSessionManager,
    private val fileStore: FileStore,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Assigned once in init; every action, upload and saveState reaches it through repository.
     */
    private val presenter: ConfiguredAppUserProvider

    /**
     * Declared as read-only LiveData but created as mutable instances, so this class can publish
     * into them through setValueIfMutable.
     */
    val viewDataEvent: LiveData<DocumentEditViewData> = MutableLiveData()
    val markupDialogEvent: LiveData<MarkupOrDiscountDialog?> = MutableLiveData()
    /**
     * Each Shown stream is a SingleLiveEvent that carries only a visibility flag, while the
     * matching dialog stream is a MutableLiveData that holds the dialog data itself.
     */
    val markupDialogShownEvent: LiveData<Boolean> = SingleLiveEvent()
    val deleteDialogEvent: LiveData<DialogViewData?> = MutableLiveData()
    val deleteDialogShownEvent: LiveData<Boolean> = SingleLiveEvent()
    val showViewEvent: LiveData<OpenRowEvent> = SingleLiveEvent()
    val messageEvent: LiveData<ScrollToElementEvent> = SingleLiveEvent()
    val metaDataStateEvent: LiveData<DocumentMetadataViewData> = SingleLiveEvent()
    val documentStateEvent: LiveData<Boolean> = SingleLiveEvent()

    init {
        val navArgs = DocumentEditFragmentArgs.fromSavedStateHandle(savedStateHandle)
        val stateStore = SavedStateStore(savedStateHandle)
        val user = users.currentUser
        val appUser = user.toKeys()
        // The restore entry is null on a fresh open and holds the JSON written by saveState when
        // the saved state is restored.
        val options = DocumentEditPresenterOptionsData(
            navArgs.projectKey,
            navArgs.documentDefinitionKey,
            navArgs.documentKey,
            savedStateHandle.get<String>("STATE_DOCUMENT_RESTORE_STATE")
        )
        presenter = ConfiguredAppUserProvider(dependencyProvider, stateStore, appUser, options)


        // The safe cast forwards only DocumentEditViewData; any other view data type is silently
        // ignored.
        val presenterSub =
            presenter.observeViewData { viewData -> (viewData as? DocumentEditViewData)?.let { onViewDataChanged(it) } }
        // addCloseable runs when the ViewModel is cleared, and the returned function ends the
        // observation, so the presenter stops calling back after that.
        addCloseable { presenterSub() }

        val documentListener = presenter.subscribe(object : DocumentViewCallbacks() {
            override fun onDeleteFailed(message: String) {
                Toast.makeText(application, message, Toast.LENGTH_SHORT).show()
            }

            // A successful delete also emits true on documentStateEvent, so observers learn that
            // the document no longer exists.
            override fun onDeleted(message: String) {
                Toast.makeText(application, message, Toast.LENGTH_SHORT).show()
                documentStateEvent.setValueIfMutable(true)
            }

            override fun onOpenRow(event: OpenRowEvent) {
                showViewEvent.setValueIfMutable(event)
            }

            override fun onMessageShown(message: String) {
                Toast.makeText(application, message, Toast.LENGTH_SHORT).show()
            }

            override fun onDocumentUpdated(
                message: String,
                metadata: DocumentMetadataViewData
            ) {
                // Only the metadata is published; the message argument is not shown for this
                // callback.
                metaDataStateEvent.setValueIfMutable(metadata)
            }

            override fun onScrollToElement(event: ScrollToElementEvent) {
                messageEvent.setValueIfMutable(event)
            }
        })
        addCloseable { documentListener() }
    }

    /**
     * Evaluated on every access, so it always returns the presenter's current actions object.
     */
    val repository: FormActions
        get() = presenter.actions

    private fun onViewDataChanged(newViewData: DocumentEditViewData) {
        // Read before publishing, so the comparisons below see the previous state.
        val oldViewData = viewDataEvent.value
        viewDataEvent.setValueIfMutable(newViewData)

        // Dialog events are only republished when the dialog state actually changed
        if (oldViewData?.markupOrDiscountDialog != newViewData.markupOrDiscountDialog) {
            markupDialogEvent.setValueIfMutable(newViewData.markupOrDiscountDialog)
            markupDialogShownEvent.setValueIfMutable(newViewData.markupOrDiscountDialog != null)
        }
        if (oldViewData?.deleteConfirmationDialog != newViewData.deleteConfirmationDialog) {
            deleteDialogEvent.setValueIfMutable(newViewData.deleteConfirmationDialog)
            deleteDialogShownEvent.setValueIfMutable(newViewData.deleteConfirmationDialog != null)
        }
    }

    fun uploadDocuments(
        eltaTecKey: String,
        elementKey: String,
        contentUris: List<Uri>
    ) = viewModelScope.launch {
        // URIs are saved one by one in a single coroutine; any URI whose save returns null is
        // skipped, and the remaining files go to addFiles in one call under the current user's
        // key.
        val metadataList = mutableListOf<FileMetadata>()
        for (uri in contentUris) {
            val imageSource = ImageSource.UriContent(uri)
            val metadata = fileStore.saveContent(imageSource)
            if (metadata != null) {
                metadataList.add(metadata)
            }
        }
        val files = metadataList.map { it.toFileInfo() }
        repository.addFiles(eltaTecKey, elementKey, users.currentUser.userKey, files)
    }

    fun uploadDocument(
        eltaTecKey: String,
        elementKey: String,
        rowKey: String,
        contentUri: Uri
    ) = viewModelScope.launch {
        val imageSource = ImageSource.UriContent(contentUri)
        // If the file store returns null, nothing is attached to the row.
        val metadata = fileStore.saveContent(imageSource) ?: return@launch
        val fileInfo = metadata.toFileInfo()
        repository.attachFile(
            eltaTecKey,
            elementKey,
            rowKey,
            fileInfo
        )
    }

    /**
     * Stores the presenter's state JSON in the SavedStateHandle so init can pass it back through
     * the presenter options after recreation.
     */
    fun saveState() {
        savedStateHandle["STATE_DOCUMENT_RESTORE_STATE"] =
            repository.getStateJson()
    }
}
