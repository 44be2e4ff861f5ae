package components

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import app.data2.FragmentPromptNavigator
import app.data2.LaunchedEffectChannel
import app.data2.LocalPaletteHolder
import app.document2.DocumentKey
import app.documents.viewmodel.DocumentActionsViewModel.DocumentActionEvent

/**
 * The preview's one-shot events (DocumentActionsViewModel.events): a print request names its job,
 * a copy or a converted document is handed back as a record, an error shows in the snackbar, and
 * navigate back leaves the screen (a deleted document).
 */
@Composable
fun DocumentEvents(
    events: kotlinx.coroutines.channels.Channel<DocumentActionEvent>,
    snackbarHostState: SnackbarHostState,
    emitPrintRequest: (String) -> Unit,
    emitDocumentRecordSelected: (DocumentKey) -> Unit
) {
    val local = LocalPaletteHolder.getLocalPalette().current as FragmentPromptNavigator
    LaunchedEffectChannel(events) { event ->
        when (event) {
            is DocumentActionEvent.PrintReportEvent -> emitPrintRequest(event.name)
            is DocumentActionEvent.CopyCreatedEvent -> emitDocumentRecordSelected(event.documentRecord)
            DocumentActionEvent.NavigateBackEvent -> local.clearAndNavigateBack()
            is DocumentActionEvent.SnackBarErrorEvent -> snackbarHostState.showSnackbar(message = event.message)
        }
    }
}
