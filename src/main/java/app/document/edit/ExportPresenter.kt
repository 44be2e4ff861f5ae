/*
 * Turns the document list view model into user commands. Search and refresh forward to the model.
 * The EXPORT_CSV action loads a page of documents, renders them as CSV with seven localized
 * columns and hands the file name and text to every registered observer. Each command is queued
 * through the live instance's addAction, which supplies the current LocalizedState and the view
 * model. The export runs between startExport and finishExport on the model.
 */
package app.document.edit

import app.actions.ExportAction
import app.common.CsvExporter
import app.common.KeyEncoding
import app.documents.DocumentListItemResult
import app.documents.DocumentListViewModel
import app.documents.DocumentType
import app.format.ActivityLabels
import app.format.InvoiceStatusLabels
import app.format.RecordFormatter
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.contract.StringFormatter
import localize.LocalizedState

class ExportPresenter(
    private val liveInstance: ScopedStateHolder<LocalizedState, DocumentListViewModel>,
    private val observerStore: ObserverSet<Any?>
) {

    /**
     * Queues the query on the live instance rather than calling the model directly; the localized
     * state is ignored.
     */
    fun search(searchQuery: String) {
        liveInstance.addAction { _, viewModel ->
            viewModel.search(searchQuery)
        }
    }

    fun refresh() {
        liveInstance.addAction { _, viewModel ->
            viewModel.reload()
        }
    }

    fun performAction(actionKey: String) {
        liveInstance.addAction { localized, viewModel ->
            when (ExportAction.lookup(actionKey) ?: throw IllegalStateException("Invalid action $actionKey")) {
                ExportAction.EXPORT_CSV -> exportDocumentsCsv(localized, viewModel)
            }
        }
    }

    /**
     * Suspends while the page loads, so the action passed to addAction is itself a suspend lambda.
     */
    private suspend fun exportDocumentsCsv(localized: LocalizedState, viewModel: DocumentListViewModel) {
        viewModel.startExport()
        val documents = viewModel.loadPage()
        // Without a user key there is nothing to export
        val user = viewModel.userKey ?: run {
            // Closing the export on this early exit keeps startExport and finishExport paired.
            viewModel.finishExport()
            return
        }
        // A missing export key yields an empty string, which is still sanitized and formatted into
        // the file name.
        val exportPath = viewModel.exportKey ?: ""
        // Null items from the page are dropped. Each column header comes from the locale, and each
        // transform casts the row to DocumentListItemResult, so a row of another type fails the
        // export with ClassCastException.
        val csvExport = CsvExporter.export(
            items = documents.filterNotNull(),
            tabulators = listOf(
                CsvExporter.Companion.Tabulator(header = localized.locale.titleHeader(), transform = { formatTitle(localized, it as DocumentListItemResult) }),
                CsvExporter.Companion.Tabulator(header = localized.locale.amountDueHeader(), transform = { formatAmountDue(localized, it as DocumentListItemResult) }),
                CsvExporter.Companion.Tabulator(header = localized.locale.documentNumberHeader(), transform = { getDocumentNumber(it as DocumentListItemResult) }),
                CsvExporter.Companion.Tabulator(header = localized.locale.customerNameHeader(), transform = { getCustomerName(it as DocumentListItemResult) }),
                CsvExporter.Companion.Tabulator(header = localized.locale.dueDateHeader(), transform = { formatDueDate(localized, it as DocumentListItemResult) }),
                CsvExporter.Companion.Tabulator(header = localized.locale.statusHeader(), transform = { formatStatus(localized, it as DocumentListItemResult) }),
                CsvExporter.Companion.Tabulator(header = localized.locale.searchMatchHeader(), transform = { formatSearchMatch(localized, user, it as DocumentListItemResult) })
            )
        )
        // Every registered observer must be a PresenterValueListener. Each one receives the same
        // CSV text and the same file name, built from the locale's format and the sanitized export
        // key.
        observerStore.forEachCallback {
            (it as PresenterValueListener).onValueChanged(
                StringFormatter.format(
                    localized.locale.fileNameFormat(),
                    KeyEncoding.sanitize(exportPath)
                ),
                csvExport
            )
        }
        // Reached only after every observer has been called.
        viewModel.finishExport()
    }

    private fun formatTitle(localized: LocalizedState, documentListItem: DocumentListItemResult) =
        RecordFormatter.formatTypeLabel(documentListItem, localized.locale)

    private fun formatAmountDue(localized: LocalizedState, documentListItem: DocumentListItemResult) =
        RecordFormatter.formatDate(documentListItem, localized.localeTag, localized.timeZone)

    private fun getDocumentNumber(documentListItem: DocumentListItemResult) =
        documentListItem.clientName

    private fun getCustomerName(documentListItem: DocumentListItemResult) =
        documentListItem.projectName

    /**
     * This column's text is derived from the row's send status, with the locale strings, locale
     * tag and time zone passed through.
     */
    private fun formatDueDate(localized: LocalizedState, documentListItem: DocumentListItemResult) =
        ActivityLabels.activityLabel(
            sendStatus = documentListItem.sendStatus,
            strings = localized.locale,
            localeTag = localized.localeTag,
            timeZone = localized.timeZone
        )

    /**
     * The label also depends on whether the row's type is DocumentType.Invoice.
     */
    private fun formatStatus(localized: LocalizedState, documentListItem: DocumentListItemResult) =
        InvoiceStatusLabels.statusLabel(
            paymentStatus = documentListItem.paymentStatus,
            strings = localized.locale,
            isInvoice = documentListItem.type == DocumentType.Invoice
        )

    private fun formatSearchMatch(localized: LocalizedState, user: String, documentListItem: DocumentListItemResult) =
        RecordFormatter.formatTotalAmount(
            record = documentListItem,
            localeTag = localized.localeTag,
            currency = localized.currency
        )
}
