/*
 * Renders a post editing screen with Jetpack Compose, driven entirely by an immutable
 * PostEditViewData. PostEditScreen reads that data into a header, a message field, attachment
 * lists and a set of dialogs, and sends each user interaction back out through the optional
 * ActionRouter or one of the three navigation lambdas. Besides that data, the screen itself
 * remembers only the scroll position, a focus chain link and the photo layout state.
 * PostActionMenuBar draws the add-content actions, and the window width class decides whether the
 * bar sits inside the scrolling section or is pinned in a card below it.
 */
package projects.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.actions.ActionRouter
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import app.data2.ColorPalette2
import app.data2.asColor
import app.data2.FocusChain
import app.post.viewdata.PostActionsViewData
import app.post.viewdata.PostEditViewData
import ui.components.core.PlatformActionIcon
import ui.components.core.PlatformButton
import ui.components.core.PlatformButtonMenu
import ui.components.core.PlatformListSelection
import ui.components.core.PlatformRedButton
import ui.components.core.PlatformSavingFilesBanner
import ui.components.core.PlatformScaffold
import ui.components.core.PlatformSection
import ui.components.core.PlatformSpacer
import ui.components.core.PlatformTextField
import ui.components.list.PostListItemDocuments
import ui.components.list.PostListItemFiles
import ui.components.list.PostListItemPhotosGrid
import ui.components.list.PostListItemPhotosRow
import dialogs.ConfirmationDialog
import dialogs.DeterminateProgressDialog
import app.photo.PostPhotoSelection
import dialogs.NavigationPrompt
import dialogs.ModalProgressContent

/**
 * Shows only the action icons whose view data is non-null, in a fixed order of photos, files, then
 * estimate or invoice, and routes every icon and menu choice through the one onAddActionSelected
 * callback as a String.
 */
@Composable
fun PostActionMenuBar(
    viewData: PostActionsViewData,
    onAddActionSelected: (String) -> Unit
) {
    // The two paddings stack, giving 16 dp on the left and right and 4 dp at the top and bottom.
    Row(modifier = Modifier.padding(4.dp).padding(horizontal = 12.dp)) {
        viewData.takePhotos?.let {
            PlatformActionIcon(Modifier, it, ColorPalette2.INSTANCE.iconDefault.asColor, onAddActionSelected)
        }
        viewData.selectFiles?.let {
            PlatformActionIcon(Modifier, it, ColorPalette2.INSTANCE.iconDefault.asColor, onAddActionSelected)
        }
        viewData.addEstimateOrInvoice?.let {
            PlatformActionIcon(Modifier, it, ColorPalette2.INSTANCE.iconDefault.asColor, onAddActionSelected)
        }
        // The weighted spacer takes all leftover width, so the menu button stays at the trailing
        // edge whether zero, one, two or three icons are shown.
        Spacer(modifier = Modifier.weight(1f))
        PlatformButtonMenu(
            text = viewData.addMoreContentButtonText,
            actions = viewData.addMoreContentMenu,
            onActionSelected = onAddActionSelected
        )
    }
}

/**
 * A null viewData leaves the scaffold without content, and a null actionRouter turns every
 * interaction into a no-op because each router call uses a safe call.
 */
@Composable
fun PostEditScreen(
    windowSize: WindowSizeClass,
    snackbarHostState: SnackbarHostState,
    savingFilesCount: Int,
    viewData: PostEditViewData?,
    actionRouter: ActionRouter?,
    onPostUserSelected: (String) -> Unit,
    onPostPhotoOpen: (PostPhotoSelection) -> Unit,
    onPostDocumentOpen: (String) -> Unit
) {
    // Remembered at screen level, outside the content lambda, so the scroll state is created
    // whether or not viewData is present.
    val scrollState = rememberScrollState()
    PlatformScaffold(
        title = viewData?.title,
        showContent = viewData != null,
        snackbarHostState = snackbarHostState,
        bottomBar = viewData?.saveButtonText?.let {
            {
                PlatformButton(
                    text = it,
                    onClick = { actionRouter?.updateConfirmState() }
                )
            }
        }
    ) { contentPadding ->
        if (viewData == null) return@PlatformScaffold
        // Remembered once so the same focus link is handed to the message field on every
        // recomposition.
        val stateHolder = remember { PostEditStateHolder() }
        // Recomputed from the window size and attachments, it supplies both the grid and the
        // remaining photo rows drawn below.
        val photosState = rememberPostAttachmentsLayoutState(windowSize, viewData.attachments)
        Column(modifier = Modifier.padding(contentPadding).fillMaxSize()) {
            // weight(1f) gives this column all the height left after the pinned card on expanded
            // widths, so only this part scrolls.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(scrollState)
                    .padding(
                        top = (if (windowSize.widthSizeClass == WindowWidthSizeClass.Expanded) 0 else 12).dp,
                        bottom = 24.dp
                    )
            ) {
                PlatformSection(Modifier, null) {
                    PostEditHeader(viewData.header, onPostUserSelected) { actionRouter?.enableOption() }
                    PlatformTextField(
                        textFieldData = viewData.message,
                        onTextChanged = { actionRouter?.updateMessage(it) },
                        focusLink = stateHolder.stateHolder
                    )
                    PlatformSavingFilesBanner(totalItems = savingFilesCount)
                    PostListItemDocuments(
                        viewData.attachments.documents,
                        { actionRouter?.saveAttachment(it) },
                        onPostDocumentOpen
                    )
                    PostListItemFiles(
                        viewData.attachments.files,
                        false,
                        { actionRouter?.saveAttachment(it) },
                        { actionRouter?.openAttachment(it.attachmentKey) },
                        { actionRouter?.shareAttachment(it.attachmentKey) },
                        { actionRouter?.saveAttachmentCopy(it.attachmentKey) }
                    )
                    PostListItemPhotosGrid(
                        photosState,
                        { actionRouter?.removeAttachment(it) },
                        { actionRouter?.saveAttachment(it) },
                        onPostPhotoOpen,
                        null
                    )
                    // Each leftover row gets its own row composable, receiving its visible slice
                    // together with the full photo list.
                    for (row in photosState.remainingPhotosByRows) {
                        PostListItemPhotosRow(
                            visiblePhotos = row,
                            allPhotos = photosState.allPhotos,
                            onPostPhotoVisible = { actionRouter?.removeAttachment(it) },
                            onPostPhotoDelete = { actionRouter?.saveAttachment(it) },
                            onPostPhotoOpen = onPostPhotoOpen
                        )
                    }
                    PlatformSpacer()
                    // On wider layouts the action bar sits inside the section instead of a bottom card
                    if (windowSize.widthSizeClass != WindowWidthSizeClass.Expanded) {
                        HorizontalDivider(thickness = 1.dp, color = ColorPalette2.INSTANCE.dividerGray.asColor)
                        PostActionMenuBar(viewData.actions) { actionRouter?.performAction(it) }
                    }
                }
                // The delete button appears only when deleteButtonText is non-null, and it asks
                // for confirmation instead of deleting.
                viewData.deleteButtonText?.let {
                    PlatformRedButton(
                        text = it,
                        onClick = { actionRouter?.confirmDelete() }
                    )
                }
                PlatformSpacer()
            }
            if (windowSize.widthSizeClass == WindowWidthSizeClass.Expanded) {
                ElevatedCard(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp, 16.dp, 0.dp, 0.dp)
                ) {
                    PostActionMenuBar(viewData.actions) { actionRouter?.performAction(it) }
                }
            }
        }
        // A modal progress overlay is composed whenever either a delete or a save is in progress.
        if (viewData.isDeleteInProgress || viewData.isSaveInProgress) {
            ModalProgressContent()
        }
        // The download dialog is composed only while its data is non-null, and its callback calls
        // refresh.
        viewData.downloadProgressDialog?.let {
            DeterminateProgressDialog(it) { actionRouter?.refresh() }
        }
        // A chosen item is passed to selectRole by its itemKey, and the other callback calls
        // disableOption.
        PlatformListSelection(
            viewData.visibilitySelectionDialog,
            true,
            { actionRouter?.selectRole(it.itemKey) },
            { actionRouter?.disableOption() },
            false
        )
        // The two callbacks route to onDeleteStatusChanged and submit respectively.
        ConfirmationDialog(
            viewData.deleteConfirmationDialog,
            { actionRouter?.onDeleteStatusChanged() },
            { actionRouter?.submit() }
        )
        // The discard flag and dialog data are passed through unchanged, so whether leaving is
        // guarded depends only on viewData.
        NavigationPrompt(viewData.shouldConfirmDiscard, viewData.discardDialog)
    }
}

/**
 * A private FocusChain subclass with a single link, which connects the message field to the chain.
 */
private class PostEditStateHolder : FocusChain() {
    val stateHolder = link()
}
