/*
 * Bundles everything a documents list shows into one immutable value: texts, an optional action
 * and menu, status, header, items and a delete dialog.
 */
package app.viewdata2

import app.model3.DialogViewData
import app.model3.MainActionViewData
import app.model3.MenuViewData
import app.ui3.DocumentsListHeaderViewData
import app.ui3.DocumentsListStatusViewData

data class DocumentsListViewData(
    val title: String?,
    val mainAction: MainActionViewData?,
    val menu: MenuViewData?,
    val viewAllButtonText: String?,
    val status: DocumentsListStatusViewData,
    val items: List<Any>,
    val deleteDialog: DialogViewData?,
    val deleteButtonText: String,
    val header: DocumentsListHeaderViewData,
    val exportButtonText: String?,
    val createEstimateButtonText: String,
    val createInvoiceButtonText: String
)
