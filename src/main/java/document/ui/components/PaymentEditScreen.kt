/*
 * Shows the payment edit form inside a scaffold and sends every user action to a nullable
 * presenter. While the presenter is null, taps and edits do nothing. The content, bottom button
 * and both dialogs appear only after viewData is non-null. The discard prompt and the delete
 * confirmation sit outside the scaffold, driven by viewData fields.
 */
package document.ui.components

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import app.document.edit.PaymentEditPresenter
import app.viewdata2.PaymentEditViewData
import dialogs.ConfirmationDialog
import dialogs.NavigationPrompt
import ui.components.core.PlatformButton
import ui.components.core.PlatformScaffold

@Composable
fun PaymentEditScreen(
    viewData: PaymentEditViewData?,
    presenter: PaymentEditPresenter?,
    snackbarHostState: SnackbarHostState,
) {
    // showContent stays false until viewData arrives; the save bar carries saveButtonText.
    PlatformScaffold(
        title = viewData?.title,
        showContent = viewData != null,
        snackbarHostState = snackbarHostState,
        bottomBar = viewData?.saveButtonText?.let { buttonText ->
            {
                // A tap calls refreshSummary on the presenter. When saveButtonText is null,
                // bottomBar is null and no bar is shown.
                PlatformButton(
                    text = buttonText,
                    onClick = { presenter?.refreshSummary() }
                )
            }
        },
        content = { paddingValues ->
            viewData?.let {
                // Each edit passes its value straight to the matching presenter setter. Delete
                // only calls requestDelete here; delete itself runs from the confirmation dialog
                // below.
                PaymentEditContent(
                    contentPadding = paddingValues,
                    viewData = viewData,
                    onAmountChanged = { presenter?.setAmount(it) },
                    onMethodSelected = { presenter?.setPaymentType(it) },
                    onPaidAtSelected = { presenter?.setPaidAt(it) },
                    onNotesChanged = { presenter?.setNotes(it) },
                    onDeleteSelected = { presenter?.requestDelete() },
                )
            }
        }
    )

    viewData?.let {
        // Whether leaving the screen asks for confirmation depends on shouldConfirmDiscard, with
        // the dialog text from discardConfirmationDialog.
        NavigationPrompt(
            shouldPrompt = viewData.shouldConfirmDiscard,
            dialogViewData = viewData.discardConfirmationDialog
        )

        // Confirming calls presenter.delete(). Dismissing calls presenter.reset().
        ConfirmationDialog(
            dialog = viewData.deleteConfirmationDialog,
            onConfirm = { presenter?.delete() },
            onDismiss = { presenter?.reset() }
        )
    }
}
