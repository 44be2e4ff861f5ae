/*
 * Holds everything the document editing screen renders as one immutable data class, so a change
 * means a copy and equality compares every field.
 */
package app.viewdata2

import app.markup.MarkupOrDiscountDialog
import app.model3.DialogViewData
import app.model3.MenuViewData
import app.summary.DocumentSummary
import app.ui.model.ElementViewData
import app.viewdata3.DocumentEditInfoViewData

/**
 * rowDocuments nests further instances of this same class keyed by string, so the structure is
 * recursive. Save and delete each have separate progress and error booleans that nothing here
 * keeps consistent.
 */
data class DocumentEditViewData(
    val info: DocumentEditInfoViewData,
    val summary: DocumentSummary?,
    val elements: List<ElementViewData>,
    val rowDocuments: Map<String, DocumentEditViewData>,
    val isSaveInProgress: Boolean,
    val saveError: Boolean,
    val isDeleted: Boolean,
    val isDeleteInProgress: Boolean,
    val deleteError: Boolean,
    val saveButtonText: String,
    val loadLineItemButtonText: String?,
    val deleteConfirmationDialog: DialogViewData?,
    val discardConfirmationDialog: DialogViewData?,
    val markupOrDiscountDialog: MarkupOrDiscountDialog?,
    val pdfFilename: String?,
    val menu: MenuViewData?,
)
