/*
 * Turns one-shot UI events from the project detail view model into navigation and callback calls.
 * A handler lambda is built from the navigator and the callback parameters, then handed together
 * with the channel to LaunchedEffectChannel. Back navigation goes through the navigator read from
 * LocalPaletteHolder. Every other event is forwarded to its matching callback parameter with the
 * event's fields unpacked.
 */
package projects.ui.components

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.data2.LaunchedEffectChannel
import app.data2.LocalPaletteHolder
import app.download.DownloadedFileEvent
import app.projects.viewmodel.ProjectDetailViewModel
import kotlinx.coroutines.channels.Channel

/**
 * Подключает канал UI-событий, завёрнутый в [LaunchedEffectChannel],
 * диспатчит каждое [ProjectDetailViewModel.UiEvent] на нужный callback.
 */
@Composable
fun ProjectPreviewEventDispatch(
    events: Channel<ProjectDetailViewModel.UiEvent>,
    snackbarHostState: SnackbarHostState,
    onNavigateToPostEdit: (String) -> Unit,
    onNavigateToPostCreate: (String) -> Unit,
    onSendEmailReady: (String, String, List<String>) -> Unit,
    onDownloadedFileToOpenReady: (DownloadedFileEvent) -> Unit,
    onDownloadedFileToShareReady: (DownloadedFileEvent) -> Unit,
    onDownloadedFileToSaveCopyReady: (DownloadedFileEvent) -> Unit,
    onSharePhotosReady: (List<String>) -> Unit,
    onShareFilesReady: (List<String>) -> Unit,
) {
    // The navigator is read during composition and is a remember key below, so a different
    // navigator produces a new handler instead of one holding the old navigator.
    val navigator = LocalPaletteHolder.getLocalPalette().current
    
    // Хендлер на remember, чтобы LaunchedEffectChannel не пересоздавался каждую рекомпозицию.
    val onEvent: suspend (ProjectDetailViewModel.UiEvent) -> Unit = remember(
        navigator,
        onNavigateToPostEdit,
        onNavigateToPostCreate,
        snackbarHostState,
        onSendEmailReady,
        onDownloadedFileToOpenReady,
        onDownloadedFileToShareReady,
        onDownloadedFileToSaveCopyReady,
        onSharePhotosReady,
        onShareFilesReady,
    ) {
        exhaustiveUnit@ { event: ProjectDetailViewModel.UiEvent ->
            when (event) {
                // This branch matches by equality rather than a type check, and no fields are read
                // from the event.
                ProjectDetailViewModel.UiEvent.NavigateBackEvent -> {
                    navigator.clearAndNavigateBack()
                }
                is ProjectDetailViewModel.UiEvent.NavigateToPostEditEvent -> {
                    onNavigateToPostEdit(event.postKey)
                }
                is ProjectDetailViewModel.UiEvent.NavigateToPostCreateEvent -> {
                    // The event's actionKeyOnFirstLoad is passed as the only argument of the
                    // create-navigation callback.
                    onNavigateToPostCreate(event.actionKeyOnFirstLoad)
                }
                is ProjectDetailViewModel.UiEvent.SendEmailReadyEvent -> {
                    onSendEmailReady(event.emailSubject, event.emailBody, event.paths)
                }
                is ProjectDetailViewModel.UiEvent.DownloadedFileReadyEvent -> {
                    // The flags are checked in order: open, then share, then save copy. An event
                    // with both isOpening and isSharing true reaches only the open callback, and
                    // one with all three false triggers no callback.
                    when {
                        event.sourceEvent.isOpening -> onDownloadedFileToOpenReady(event.sourceEvent)
                        event.sourceEvent.isSharing -> onDownloadedFileToShareReady(event.sourceEvent)
                        event.sourceEvent.isSavingCopy -> onDownloadedFileToSaveCopyReady(event.sourceEvent)
                    }
                }
                is ProjectDetailViewModel.UiEvent.SharePhotosReadyEvent -> {
                    onSharePhotosReady(event.paths)
                }
                is ProjectDetailViewModel.UiEvent.ShareFilesReadyEvent -> {
                    onShareFilesReady(event.paths)
                }
            }
        }
    }
    
    // The channel is not a remember key, so a new channel instance reaches LaunchedEffectChannel
    // with the same handler.
    app.data2.LaunchedEffectChannel(
        events,
        onEvent,
    )
}
