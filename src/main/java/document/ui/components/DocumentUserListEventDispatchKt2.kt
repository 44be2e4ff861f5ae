package document.ui.components

import androidx.compose.runtime.Composable
import app.data2.LaunchedEffectChannel
import app.documents.viewmodel.ExportCsvViewModel
import jb.g_2

@Composable
fun DocumentUserListEventDispatch(
    events: g_2<ExportCsvViewModel.ExportCsvEvent>,
    onExportCsvReady: (String) -> Unit,
) {
    // Each channel event is forwarded to the caller. ExportCsvReady passes its CSV text on.
    LaunchedEffectChannel(events) { event ->
        when (event) {
            is ExportCsvViewModel.ExportCsvEvent.ExportCsvReady -> onExportCsvReady(event.csv)
        }
    }
}
