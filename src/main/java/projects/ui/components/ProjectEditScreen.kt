/*
 * Renders the project edit form from a ProjectEditViewData snapshot, sending every user edit to an
 * EditPresenter and every navigation request to the caller's callbacks. Nothing is drawn in the
 * content area until view data arrives. After that, the form's fields, links, progress overlay and
 * dialogs follow the matching view-data fields. A remembered ProjectEditTextStates supplies the
 * focus links that join the name field, the description field and the status dropdown. Presenter
 * calls are null-safe, so input is ignored while no presenter is supplied.
 */
package projects.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.actions.EditPresenter
import app.data2.ColorPalette2
import app.data2.asColor
import app.post.viewdata.ProjectEditViewData
import dialogs.ConfirmationDialog
import dialogs.ModalProgressContent
import dialogs.NavigationPrompt
import ui.components.core.PlatformButton
import ui.components.core.PlatformDropdown
import ui.components.core.PlatformLink
import ui.components.core.PlatformMapAddress
import ui.components.core.PlatformScaffold
import ui.components.core.PlatformSection
import ui.components.core.PlatformSpacer
import ui.components.core.PlatformTextField

@Composable
fun ProjectEditScreen(
    snackbarHostState: SnackbarHostState,
    ui: ProjectEditViewData?,
    presenter: EditPresenter?,
    onClientOpen: (String) -> Unit,
    onChangeClient: () -> Unit,
    onAddressOpen: (String) -> Unit,
    onMapLocationOpen: (String) -> Unit,
    onChangeAddress: () -> Unit
) {
    // The scroll state is created before the null check on ui, so it survives while the content is
    // hidden and the scroll position is kept once data appears.
    val scroll = rememberScrollState()
    // The inner let wraps the text in a composable lambda, so the save bar exists only when
    // saveButtonText is non-null. Otherwise bottomBar is null and no bar is shown.
    PlatformScaffold(
        title = ui?.title,
        showContent = ui != null,
        snackbarHostState = snackbarHostState,
        bottomBar = ui?.saveButtonText?.let { { PlatformButton(text = it, onClick = { presenter?.publish() }) } }
    ) { contentPadding ->
        if (ui == null) return@PlatformScaffold
        // This is remembered only after the early return, so the focus chain is first built when
        // ui becomes non-null. The same links are then reused across recompositions.
        val helpers = remember { ProjectEditTextStates() }
        // The scaffold padding comes before verticalScroll, so the insets stay fixed. The 12dp and
        // 24dp padding comes after it, so that space scrolls with the form.
        Column(
            modifier = Modifier
                .padding(contentPadding)
                .fillMaxWidth()
                .verticalScroll(scroll)
                .padding(top = 12.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            PlatformSection(modifier = Modifier, title = null) {
                // The three focus links are handed out in the order name, description, status,
                // matching the order of the fields on screen.
                PlatformTextField(
                    textFieldData = ui.name,
                    onTextChanged = { presenter?.setName(it) },
                    focusLink = helpers.firstState
                )
                PlatformTextField(
                    textFieldData = ui.description,
                    onTextChanged = { presenter?.setDescription(it) },
                    focusLink = helpers.secondState
                )
                PlatformDropdown(
                    dropdown = ui.status,
                    onSelected = { presenter?.setStatus(it) },
                    link = helpers.thirdState
                )
                PlatformSpacer()
                ProjectEditClient(
                    client = ui.client,
                    onClientOpen = onClientOpen,
                    onChangeClient = onChangeClient,
                    onRemoveClient = { presenter?.clearClientKey() }
                )
                PlatformSpacer()
                // The address is editable only while its view data is not disabled. The address
                // callback forwards only non-null ids, so a null value never reaches
                // onAddressOpen.
                PlatformMapAddress(
                    viewData = ui.location,
                    editable = !ui.location.address.disabled,
                    onAddressOpen = { it?.let(onAddressOpen) },
                    onMapLocationOpen = onMapLocationOpen,
                    onChangeAddress = onChangeAddress,
                    onRemoveAddress = { presenter?.clearLocation() }
                )
                PlatformSpacer()
            }
            // The first two links use the warning amber tone. The delete link below is drawn as
            // primary with its default tone.
            PlatformLink(
                text = ui.archiveButtonText,
                isPrimary = false,
                tone = ColorPalette2.INSTANCE.warningAmber.asColor,
                onClick = { presenter?.clear() }
            )
            PlatformLink(
                text = ui.unarchiveButtonText,
                isPrimary = false,
                tone = ColorPalette2.INSTANCE.warningAmber.asColor,
                onClick = { presenter?.confirm() }
            )
            PlatformLink(
                text = ui.deleteButtonText,
                isPrimary = true,
                onClick = { presenter?.requestDelete() }
            )
            PlatformSpacer()
        }
        // The progress content is composed after the column, so it is drawn above the form while a
        // save is in progress.
        if (ui.isSaveInProgress) {
            ModalProgressContent(
            )
        }
        // Each confirmation dialog is shown only while its view-data field is non-null. Both of
        // its buttons report back to the presenter.
        if (ui.deleteProjectDialog != null) {
            ConfirmationDialog(
                dialog = ui.deleteProjectDialog,
                onConfirm = { presenter?.load() },
                onDismiss = { presenter?.discard() }
            )
        }
        if (ui.archiveProjectDialog != null) {
            ConfirmationDialog(
                dialog = ui.archiveProjectDialog,
                onConfirm = { presenter?.save() },
                onDismiss = { presenter?.cancelArchive() }
            )
        }
        // This is composed on every pass, and shouldConfirmDiscard decides whether leaving the
        // screen shows the discard dialog.
        NavigationPrompt(
            shouldPrompt = ui.shouldConfirmDiscard,
            dialogViewData = ui.discardConfirmationDialog
        )
    }
}
