/*
 * Takes each UiEvent from the channel and sends it to back navigation, a snackbar message, or one
 * of the callbacks the caller passed in. Downloaded-file events are narrowed a second time by
 * their flags before a callback runs. Back navigation uses the navigator taken from the local
 * palette holder.
 */
package projects.ui.components

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import app.data2.FragmentPromptNavigator
import app.data2.LaunchedEffectChannel
import app.download.DownloadedFileEvent
import app.data2.LocalPaletteHolder
import com.allator.probuild.app.projects.model.PostEditViewModel.UiEvent
import kotlinx.coroutines.channels.Channel

@Composable
fun PostEditEventDispatch(
    events: Channel<UiEvent>,
    snackbarHostState: SnackbarHostState,
    onTakePhotos: () -> Unit,
    onSelectPhotos: () -> Unit,
    onCreateInvoice: () -> Unit,
    onCreateEstimate: () -> Unit,
    onSelectInvoiceOrEstimate: () -> Unit,
    onSelectFiles: () -> Unit,
    onDownloadedFileToOpenReady: (DownloadedFileEvent) -> Unit,
    onDownloadedFileToShareReady: (DownloadedFileEvent) -> Unit,
    onDownloadedFileToSaveCopyReady: (DownloadedFileEvent) -> Unit,
) {
    // The `as` cast throws ClassCastException if the palette holder's current value is not a
    // FragmentPromptNavigator.
    val promptNavigator = LocalPaletteHolder.getLocalPalette().current as FragmentPromptNavigator
    LaunchedEffectChannel(channel = events) { event: UiEvent ->
        when (event) {
            UiEvent.NavigateBackEvent -> promptNavigator.clearAndNavigateBack()
            is UiEvent.SnackBarErrorEvent -> snackbarHostState.showSnackbar(event.message)
            UiEvent.ActionTakePhotos -> onTakePhotos()
            UiEvent.ActionSelectPhotos -> onSelectPhotos()
            UiEvent.ActionCreateInvoice -> onCreateInvoice()
            UiEvent.ActionCreateEstimate -> onCreateEstimate()
            UiEvent.ActionSelectInvoiceOrEstimate -> onSelectInvoiceOrEstimate()
            UiEvent.ActionSelectFiles -> onSelectFiles()
            is UiEvent.DownloadedFileReadyEvent -> {
                val fileToOpen = event.sourceEvent
                // The flags are checked in order: open, then share, then save copy. An event with
                // both isOpening and isSharing set only opens, and an event with none of the three
                // flags set is ignored.
                if (fileToOpen.isOpening) onDownloadedFileToOpenReady(fileToOpen)
                else if (fileToOpen.isSharing) onDownloadedFileToShareReady(fileToOpen)
                else if (fileToOpen.isSavingCopy) onDownloadedFileToSaveCopyReady(fileToOpen)
            }
        }
    }
}
