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

/**
 * A document list presenter that adds CSV export to search and refresh. All work is queued on the
 * live instance and receives the current localized state.
 */
class ExportPresenter(
    private val liveInstance: ScopedStateHolder,
    private val observerStore: ObserverSet
) {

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

    /**
     * An unknown key throws inside the queued action. The localized state passed in supplies the
     * locale, locale tag and time zone for headers and cells.
     */
    fun performAction(actionKey: String) {
        liveInstance.addAction { localized, viewModel ->
            when (ExportAction.lookup(actionKey) ?: throw IllegalStateException("Invalid action $actionKey")) {
                ExportAction.EXPORT_CSV -> exportDocumentsCsv(localized, viewModel)
            }
        }
    }

    /**
     * Export is started and a single page is loaded before the user key is checked. Only the rows
     * from that one loadPage call are exported.
     */
    private suspend fun exportDocumentsCsv(localized: LocalizedState, viewModel: DocumentListViewModel) {
        viewModel.startExport()
        val documents = viewModel.loadPage()
        // Without a user key there is nothing to export
        val user = viewModel.userKey ?: return
        val exportPath = viewModel.exportKey ?: ""
        // The list order is the CSV column order. Each header is a localized label, and each cell
        // is computed per document.
        val csvExport = CsvExporter.export(
            data = documents,
            columns = listOf(
                CsvExporter.CsvFormatter.Tabulator(locale = localized.locale.titleHeader, accessor = { formatTitle(localized, it) }),
                CsvExporter.CsvFormatter.Tabulator(locale = localized.locale.amountDueHeader, accessor = { formatAmountDue(localized, it) }),
                CsvExporter.CsvFormatter.Tabulator(locale = localized.locale.documentNumberHeader, accessor = { getDocumentNumber(it) }),
                CsvExporter.CsvFormatter.Tabulator(locale = localized.locale.customerNameHeader, accessor = { getCustomerName(it) }),
                CsvExporter.CsvFormatter.Tabulator(locale = localized.locale.dueDateHeader, accessor = { formatDueDate(localized, it) }),
                CsvExporter.CsvFormatter.Tabulator(locale = localized.locale.statusHeader, accessor = { formatStatus(localized, it) }),
                CsvExporter.CsvFormatter.Tabulator(locale = localized.locale.searchMatchHeader, accessor = { formatSearchMatch(localized, user, it) })
            )
        )
        // Every listener receives the same CSV data. The file name is the localized name format
        // filled with the encoded export key.
        observerStore.forEachCallback {
            it.onValueChanged(
                value = StringFormatter.format(
                    localized.locale.fileNameFormat,
                    KeyEncoding.encoder.encode(exportPath)
                ),
                data = csvExport
            )
        }
        // Runs only after every listener has been called.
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

    private fun formatDueDate(localized: LocalizedState, documentListItem: DocumentListItemResult) =
        ActivityLabels.activityLabel(
            sendStatus = documentListItem.sendStatus,
            locale = localized.locale,
            localeTag = localized.localeTag,
            timeZone = localized.timeZone
        )

    /**
     * The invoice flag tells the status lookup whether this document is an invoice.
     */
    private fun formatStatus(localized: LocalizedState, documentListItem: DocumentListItemResult) =
        InvoiceStatusLabels.statusLabel(
            paymentStatus = documentListItem.paymentStatus,
            locale = localized.locale,
            invoice = documentListItem.type == DocumentType.Invoice
        )

    /**
     * Takes the user key that was checked for null at the start of the export.
     */
    private fun formatSearchMatch(localized: LocalizedState, user: String, documentListItem: DocumentListItemResult) =
        RecordFormatter.formatTotalAmount(
            listItem = documentListItem,
            localeTag = localized.localeTag,
            userKey = user
        )
}
