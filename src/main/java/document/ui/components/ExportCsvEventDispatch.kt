/*
 * Forwards export events from the channel to a callback inside composition. Each ExportCsvReady
 * event hands its file metadata to onExportCsvReady, and that is the only event type handled.
 */
package document.ui.components

import androidx.compose.runtime.Composable
import app.data2.LaunchedEffectChannel
import app.documents.viewmodel.ExportCsvViewModel
import kotlinx.coroutines.channels.Channel
import com.allator.probuild.app.common.data.FileMetadata

@Composable
internal fun ExportCsvEventDispatch(
    events: Channel<ExportCsvViewModel.ExportCsvEvent>,
    onExportCsvReady: (FileMetadata) -> Unit,
) {
    LaunchedEffectChannel(events) { event ->
        when (event) {
            is ExportCsvViewModel.ExportCsvEvent.ExportCsvReady -> onExportCsvReady(event.metadata)
        }
    }
}
