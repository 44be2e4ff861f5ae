/*
 * Collects what a document preview shows as one immutable value. Title, documentKey, report and
 * sendStatus are always present, and every other field, including the whole action bar, may be
 * null.
 */
package app.viewdata2

import app.model3.DialogViewData
import app.model3.MenuViewData
import app.viewdata3.EmailComposeViewData

data class DocumentPreviewViewData(
    val title: String,
    val documentKey: String,
    val report: DocumentReportViewData,
    val bottomActionBar: DocumentPreviewActionButtonsViewData?,
    val menu: MenuViewData?,
    val sendStatus: String,
    val paymentStatus: String?,
    val editButtonText: String?,
    val deleteConfirmationDialog: DialogViewData?,
    val emailCompose: EmailComposeViewData?,
)
