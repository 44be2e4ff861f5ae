/*
 * Turns each FileShareEvent taken from the view model's channel into a UI action: back navigation
 * through the screen's navigator, a snackbar, or one of the caller's callbacks. The dispatch
 * lambda is memoised on the navigator, the snackbar state and the callbacks. It is then handed,
 * together with the channel, to LaunchedEffectChannel.
 */
package projects.ui.components

import app.data2.FragmentPromptNavigator
import app.data2.LaunchedEffectChannel
import app.data2.LocalPaletteHolder
import app.download.DownloadedFileEvent
import app.projects.viewmodel.FileShareViewModel.FileShareEvent
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.channels.Channel

@Composable
fun PostPreviewEventDispatch(
    events: Channel<FileShareEvent>,
    snackbarHostState: SnackbarHostState,
    onNavigateToPostEdit: () -> Unit,
    onSendEmailReady: (emailSubject: String, emailBody: String, paths: List<String>) -> Unit,
    onDownloadedFileToOpenReady: (file: DownloadedFileEvent) -> Unit,
    onDownloadedFileToShareReady: (file: DownloadedFileEvent) -> Unit,
    onDownloadedFileToSaveCopyReady: (file: DownloadedFileEvent) -> Unit,
    onSharePhotosReady: (paths: List<String>) -> Unit,
    onShareFilesReady: (paths: List<String>) -> Unit,
    ) {
    // The palette local must hold a FragmentPromptNavigator, because the cast throws during
    // composition if it holds any other value.
    val contentNavigator = LocalPaletteHolder.getLocalPalette().current as FragmentPromptNavigator
    // Keyed on every captured dependency, so a recomposition with a new callback builds a fresh
    // handler while unchanged inputs reuse the same lambda instance. The channel itself is not a
    // key.
    val onEvent = remember(
        contentNavigator,
        onNavigateToPostEdit,
        snackbarHostState,
        onSendEmailReady,
        onDownloadedFileToOpenReady,
        onDownloadedFileToShareReady,
        onDownloadedFileToSaveCopyReady,
        onSharePhotosReady,
        onShareFilesReady,
    ) {
        // The handler is a suspend lambda so that showSnackbar can be awaited inside it.
        val handler: suspend (FileShareEvent) -> Unit = { event ->
            when(event){
                FileShareEvent.NavigateBackEvent -> {
                    contentNavigator.clearAndNavigateBack()
                }

                FileShareEvent.NavigateToPostEditEvent -> {
                    onNavigateToPostEdit()
                }

                is FileShareEvent.SnackBarErrorEvent -> {
                    // showSnackbar suspends until the snackbar is dismissed or times out, so the
                    // handler does not return before then.
                    snackbarHostState.showSnackbar(message = event.message)
                }

                is FileShareEvent.SendEmailReadyEvent -> {
                    onSendEmailReady(event.emailSubject, event.emailBody, event.paths)
                }

                is FileShareEvent.DownloadedFileReadyEvent -> {

                    // The flags are tested in order and only the first true one fires. An event
                    // with both isOpening and isSharing set is only opened, and an event with none
                    // of the three set is dropped.
                    event.sourceEvent.apply {
                        when{
                            isOpening -> {
                                onDownloadedFileToOpenReady(this)
                            }
                            isSharing -> {
                                onDownloadedFileToShareReady(this)
                            }
                            isSavingCopy -> {
                                onDownloadedFileToSaveCopyReady(this)
                            }
                        }
                    }

                }

                is FileShareEvent.SharePhotosReadyEvent -> {
                    onSharePhotosReady(event.paths)
                }

                is FileShareEvent.ShareFilesReadyEvent -> {
                    onShareFilesReady(event.paths)
                }

            }
        }
        // The lambda is the result of the remember block, so onEvent is this handler.
        handler
    }
    LaunchedEffectChannel(
        channel = events,
        callback = onEvent,
    )
}
