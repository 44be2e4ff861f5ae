/*
 * Drives a document list screen that can export CSV. Init builds the controller from the selecting
 * flag in the navigation arguments and the current user, then mirrors its view data into
 * viewState. It also listens for exported CSV content. Each export is written to the file store in
 * a coroutine, and the resulting metadata is delivered once through the events channel. Both
 * subscriptions end when the ViewModel is cleared.
 */
package app.documents.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.devicestorage.ExportFileType
import app.devicestorage.FileStore
import app.devicestorage.ImageSource
import app.database.UserSessionManager
import app.di.DependencyProvider
import app.document.edit.DocumentAllListOptions
import app.document.edit.ExportPresenter
import app.document.edit.LegacyPaymentEditModule
import app.document.edit.PresenterValueListener
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.viewdata2.DocumentsListViewData
import com.allator.probuild.app.common.data.FileMetadata
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import app.document.args.DocumentAllListFragmentArgs

internal class ExportCsvViewModel(
    private val fileStore: FileStore,
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Only one event kind exists; the sealed interface lets collectors match on it exhaustively.
     */
    sealed interface ExportCsvEvent {
        data class ExportCsvReady(val metadata: FileMetadata) : ExportCsvEvent
    }

    val navArgs = DocumentAllListFragmentArgs.fromSavedStateHandle(savedStateHandle)
    private val exportController: LegacyPaymentEditModule

    val viewState: LiveData<DocumentsListViewData> = MutableLiveData()
    /**
     * With unlimited capacity, trySend fails only if the channel is closed, so results are kept
     * until a collector reads them.
     */
    val events: Channel<ExportCsvEvent> = Channel(Channel.UNLIMITED)

    init {
        val user = users.getCurrentUser()
        val appUser = user.toKeys()
        val options = DocumentAllListOptions(navArgs.isSelecting)
        exportController = LegacyPaymentEditModule(dependencyProvider, appUser, options)

        val stateSub = exportController.observeViewData { viewData -> viewState.setValueIfMutable(viewData as DocumentsListViewData) }
        // addCloseable invokes the returned unsubscribe function when the ViewModel is cleared.
        addCloseable { stateSub() }

        val exportSub = exportController.subscribe(object : PresenterValueListener() {
            override fun onValueChanged(filename: String, csvContent: String) {
                saveCsvFile(filename, csvContent)
            }
        })
        addCloseable { exportSub() }
    }

    val controller: ExportPresenter
        get() = exportController.viewData as ExportPresenter

    /**
     * Runs on viewModelScope, so a save still pending when the ViewModel is cleared is cancelled.
     */
    private fun saveCsvFile(filename: String, csvContent: String) = viewModelScope.launch {
        // Kotlin's toByteArray encodes the CSV text as UTF-8 by default.
        val imageSource = ImageSource.ByteArrayContent(
            filename,
            ExportFileType.CSV,
            csvContent.toByteArray()
        )
        // A null result from saveImage ends the coroutine without sending any event.
        val metadata = fileStore.saveImage(imageSource) ?: return@launch
        events.trySend(ExportCsvEvent.ExportCsvReady(metadata))
    }
}
