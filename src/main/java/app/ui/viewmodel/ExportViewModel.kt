/*
 * Backs a client list screen, built on a SearchModule, that can filter and export clients. init
 * creates the module from the current user's keys and the isSelecting navigation argument,
 * forwards its view data to stateEvents and registers the export callback. Both bindings are
 * undone through addCloseable when the ViewModel is cleared. filterClients and exportClients reach
 * the module through its view data, cast to SearchDispatcher. CSV arrives in onExport, which saves
 * it through the FileStore and posts the result as a one-shot event.
 */
package app.ui.viewmodel

import app.di.DependencyProvider
import app.client.ExportCallbacks
import app.client.SearchDispatcher
import app.client.SearchOptions
import app.client.SearchModule
import app.devicestorage.ExportFileType
import app.devicestorage.FileStore
import app.devicestorage.ImageSource
import app.database.UserSessionManager
import app.gates.SingleLiveEvent
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.viewdata.client.ClientListViewData
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.allator.probuild.app.clients.ui.ClientListFragmentArgs
import kotlinx.coroutines.launch

class ExportViewModel(private val fileStore: FileStore,
                      users: UserSessionManager,
                      dependencyProvider: DependencyProvider,
                      savedStateHandle: SavedStateHandle
): ViewModel() {

    private val clientsComponent: ClientListFragmentArgs = ClientListFragmentArgs.fromSavedStateHandle(savedStateHandle)

    val stateEvents: LiveData<ClientListViewData> = MutableLiveData()
    val exportResults: LiveData<Any> = SingleLiveEvent<Any>()

    private val exportComponent: SearchModule

    private fun forwardState(state: ClientListViewData) {
        stateEvents.setValueIfMutable(state)
    }

    /**
     * Has to stay above init, because initializers run in order and subscribe would otherwise
     * receive an unset callback.
     */
    private val exportCallback: ExportCallbacks = object : ExportCallbacks {
        override fun onExport(filename: String, csvContent: String) {
            viewModelScope.launch {
                // The CSV text is stored as UTF-8 bytes, tagged with the CSV file type.
                val result = fileStore.saveImage(
                    ImageSource.ByteArrayContent(
                        filename,
                        ExportFileType.CSV,
                        csvContent.toByteArray(Charsets.UTF_8)
                    )
                )
                // A null save result posts nothing, so observers only hear of saves that returned
                // a result.
                if (result != null) exportResults.setValueIfMutable(result)
            }
        }
    }

    init {
        val keys = users.getCurrentUser().toKeys()
        val options = SearchOptions(clientsComponent.isSelecting, false)

        exportComponent = SearchModule(dependencyProvider, keys, options)

        val unbindState = exportComponent.observeViewData { forwardState(it as ClientListViewData) }
        addCloseable { unbindState() }

        val unbindCallback = exportComponent.subscribe(exportCallback)
        addCloseable { unbindCallback() }
    }

    /**
     * The cast throws ClassCastException if the module's view data is not a SearchDispatcher.
     */
    fun filterClients(text: String) {
        (exportComponent.viewData as SearchDispatcher).search(text)
    }

    fun exportClients() {
        (exportComponent.viewData as SearchDispatcher).observeCollection()
    }
}
