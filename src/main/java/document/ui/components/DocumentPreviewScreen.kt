package document.ui.components

import T.D1_2
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.document.edit.DocumentEditPresenter
import app.documents.viewmodel.WebAssetHandler
import app.viewdata2.DocumentPreviewViewData
import dialogs.ConfirmationDialog
import r0.y0_2
import ui.components.core.PlatformOutlineButton
import ui.components.core.PlatformOverflowMenu
import ui.components.core.PlatformScaffold

/**
 * A null viewData shows a bare screen with no title, back button, menu, edit button or preview
 * bar, though the web view is still composed with a null uri. A null presenter turns menu, share
 * and dialog actions into no-ops.
 */
@Composable
fun DocumentPreviewScreen(
    snackbarHostState: D1_2,
    webAssetHandler: WebAssetHandler,
    userKey: String,
    presenter: DocumentEditPresenter?,
    viewData: DocumentPreviewViewData?,

    onEditSelected: () -> Unit,
    onInfoSelected: () -> Unit,
    onPaymentsSelected: () -> Unit,
    onSendSelected: () -> Unit,

    printJob: PrintJob?,
    onPrintJobReady: (PrintJob, Any?) -> Unit
) {

    PlatformScaffold.Scaffold(
        title = viewData?.title,
        showBack = viewData != null,
        snackbarHostState = snackbarHostState,

        // -------------------------------------------------
        // TOP APP BAR (Overflow menu)
        // -------------------------------------------------
        topBar = viewData?.menu?.let { menu ->
            {
                // Each menu action goes to the presenter with userKey. With no menu, topBar is
                // null and no overflow menu is given.
                PlatformOverflowMenu(
                    menu = menu,
                    onActionClick = {
                        presenter?.performAction(it, userKey)
                    },
                    tint = y0_2.b.i()
                )
            }
        },

        // -------------------------------------------------
        // FLOATING ACTION BUTTON (Edit button)
        // -------------------------------------------------
        floatingActionButton = viewData?.editButtonText?.let { text ->
            {
                // Shown only while viewData has editButtonText. The click goes to the caller's
                // callback, not to the presenter.
                PlatformOutlineButton(
                    text = text,
                    onClick = onEditSelected
                )
            }
        },

        // -------------------------------------------------
        // MAIN CONTENT
        // -------------------------------------------------
        content = { contentPadding ->
            Column(
                modifier = Modifier
                    .padding(contentPadding)
                    .fillMaxSize()
            ) {

                // ----------------------
                // WEB VIEW (preview)
                // ----------------------
                DocumentPreviewWebView(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    assetHandler = webAssetHandler,
                    uri = viewData?.report,
                    onRenderError = {
                        presenter?.showLoadingIndicator()
                    },
                    printJob = printJob,
                    onPrintJobReady = onPrintJobReady
                )

                // ----------------------
                // PREVIEW BAR
                // ----------------------
                if (viewData != null) {
                    // The web view's weight(1f) gives this bar its natural height at the bottom.
                    // Share goes to presenter.fetchDocument rather than to a caller callback.
                    PreviewBar(
                        sendStatus = viewData.sendStatus,
                        paymentStatus = viewData.paymentStatus,
                        bottomActionBar = viewData.bottomActionBar,

                        onInfoSelected = onInfoSelected,
                        onPaymentsSelected = onPaymentsSelected,
                        onShareSelected = {
                            presenter?.fetchDocument(userKey)
                        },
                        onSendSelected = onSendSelected
                    )
                }
            }

            // ----------------------
            // CONFIRMATION DIALOG
            // ----------------------
            val dialogInfo = viewData?.deleteConfirmationDialog

            if (dialogInfo != null) {
                // Composed outside the Column, so it is not laid out in it. It stays shown for as
                // long as viewData carries the dialog info: confirming deletes the document,
                // dismissing clears the dialog.
                ConfirmationDialog(
                    dialogInfo = dialogInfo,
                    onDismissRequest = {
                        presenter?.reload()
                    },
                    onConfirm = {
                        presenter?.updateVisibility()
                    }
                )
            }
        }
    )
}
