/*
 * Composes the preview screen for one document: a scaffold whose title, top-bar menu and edit
 * button come from the nullable viewData, a web view that renders the report and handles printing,
 * a bar of statuses and actions, and an optional confirmation dialog. Data flows in only through
 * viewData. User actions flow out either to callbacks supplied by the caller or to the nullable
 * presenter, and userKey is passed along where the presenter needs it. While viewData is null,
 * every slot that depends on it is passed as null and the web view gets a null report. A null
 * presenter turns its actions into no-ops through safe calls.
 */
package document.ui.components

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
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.graphics.Color
import android.print.PrintDocumentAdapter
import ui.components.core.PlatformOutlineButton
import ui.components.core.PlatformOverflowMenu
import ui.components.core.PlatformScaffold

/**
 * The function keeps no state of its own and only reads or forwards its parameters, so each
 * recomposition reflects whatever viewData and printJob the caller currently passes.
 */
@Composable
fun DocumentPreviewScreen(
    snackbarHostState: SnackbarHostState,
    webAssetHandler: WebAssetHandler,
    userKey: String,
    presenter: DocumentEditPresenter?,
    viewData: DocumentPreviewViewData?,

    onEditSelected: () -> Unit,
    onInfoSelected: () -> Unit,
    onPaymentsSelected: () -> Unit,
    onSendSelected: () -> Unit,

    printJob: PrintJob?,
    onPrintJobReady: (PrintJob, PrintDocumentAdapter) -> Unit
) {

    // showContent stays true: the web view is composed (and loads its page) before the data comes.
    PlatformScaffold(
        title = viewData?.title,
        showContent = true,
        snackbarHostState = snackbarHostState,

        // -------------------------------------------------
        // TOP APP BAR (Overflow menu)
        // -------------------------------------------------
        navigationIcon = viewData?.menu?.let { menu ->
            {
                // This lambda exists only when viewData.menu is non-null, because let yields null
                // otherwise and the scaffold then gets no navigation icon. A chosen action goes to
                // the presenter together with userKey.
                PlatformOverflowMenu(
                    viewData = menu,
                    onActionSelected = {
                        presenter?.performAction(it, userKey)
                    },
                    iconColor = Color.White
                )
            }
        },

        // -------------------------------------------------
        // FLOATING ACTION BUTTON (Edit button)
        // -------------------------------------------------
        snackbar = viewData?.editButtonText?.let { text ->
            {
                // The edit button is passed through the scaffold's snackbar slot and appears only
                // when editButtonText is non-null. A click calls the caller's onEditSelected
                // rather than the presenter.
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
                    reportData = viewData?.report,
                    onReportLoaded = {
                        presenter?.showLoadingIndicator()
                    },
                    printJob = printJob,
                    onPrintJobReady = onPrintJobReady
                )

                // ----------------------
                // PREVIEW BAR
                // ----------------------
                if (viewData != null) {
                    // Shown only once viewData exists, below the web view, which takes all
                    // remaining height through weight(1f). Info, payments and send go to the
                    // caller's callbacks, while the convert action calls presenter.fetchDocument
                    // with userKey.
                    DocumentPreviewBar(
                        sendStatus = viewData.sendStatus,
                        paymentStatus = viewData.paymentStatus,
                        actions = viewData.bottomActionBar,

                        onInfoSelected = onInfoSelected,
                        onPaymentsSelected = onPaymentsSelected,
                        onConvertToInvoiceSelected = {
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
                    dialog = dialogInfo,
                    onDismiss = {
                        presenter?.reload()
                    },
                    onConfirm = {
                        presenter?.delete()
                    }
                )
            }
        }
    )
}
