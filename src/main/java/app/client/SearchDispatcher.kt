/*
 * Sets a search query on the client list and exports that list as CSV. Both public methods hand a
 * lambda to liveInstance.addAction, which supplies the localized scope and the
 * ClientListViewModel. In observeCollection the steps run in this order: startEditing, read the
 * current result, sort the items, build the CSV, pass it to every registered export observer, then
 * call exportClients.
 */
package app.client

import app.clientlist.ClientListItemResult
import app.clientlist.ClientListViewModel
import app.common.CsvExporter
import app.common.KeyEncoding
import app.observable.ObserverSet
import app.observe.ScopedStateHolder
import app.contract.StringFormatter
import app.util.bridge.sortedByCaseInsensitiveKey
import localize.LocalizedState

internal class SearchDispatcher(
    private val liveInstance: ScopedStateHolder<LocalizedState, ClientListViewModel>,
    private val eventObserverStore: ObserverSet<Any?>
) {

    /**
     * The query is not stored here. It is set on the view model inside the action given to
     * liveInstance.
     */
    fun search(searchQuery: String) {
        liveInstance.addAction { _, clientListViewModel ->
            clientListViewModel.setSearchQuery(searchQuery)
        }
    }

    fun observeCollection() {
        liveInstance.addAction { scope, clientListViewModel ->
            fun fullName(item: ClientListItemResult) = item.fullName
            fun email(item: ClientListItemResult) = item.email
            fun mobilePhone(item: ClientListItemResult) = item.mobilePhone
            fun homePhone(item: ClientListItemResult) = item.homePhone
            fun address(item: ClientListItemResult) = item.location?.address
            fun notes(item: ClientListItemResult) = item.notes

            // The file name comes from the locale's export subject format, filled with the
            // sanitized business name. A null business name is turned into an empty string before
            // sanitizing.
            fun emitResult(
                scope: LocalizedState,
                businessName: String?,
                result: String,
                eventObserver: ExportCallbacks
            ) {
                eventObserver.onExport(
                    StringFormatter.format(scope.locale.exportSubjectFormat(), KeyEncoding.sanitize(businessName.orEmpty())),
                    result
                )
            }

            // startEditing runs before the result is read. So it still runs when the result is
            // null, and in that case the action returns with no export and no exportClients call.
            clientListViewModel.startEditing()

            val state = clientListViewModel.result.value ?: return@addAction
            // The sort uses fullName, ignoring case. Items whose fullName is null take an empty
            // key.
            val items: List<ClientListItemResult> = state.items.sortedByCaseInsensitiveKey { it.fullName ?: "" }
            val businessName = state.businessName

            // The CSV has six columns in this fixed order, with headers from the locale. Each
            // tabulator casts its row back to ClientListItemResult. The address is null when an
            // item has no location.
            val result = CsvExporter.export(
                items,
                listOf(
                    CsvExporter.Companion.Tabulator(scope.locale.nameHeader()) { fullName(it as ClientListItemResult) },
                    CsvExporter.Companion.Tabulator(scope.locale.emailLabel()) { email(it as ClientListItemResult) },
                    CsvExporter.Companion.Tabulator(scope.locale.mobilePhoneLabel()) { mobilePhone(it as ClientListItemResult) },
                    CsvExporter.Companion.Tabulator(scope.locale.homePhoneLabel()) { homePhone(it as ClientListItemResult) },
                    CsvExporter.Companion.Tabulator(scope.locale.addressLabel()) { address(it as ClientListItemResult) },
                    CsvExporter.Companion.Tabulator(scope.locale.notesHeader()) { notes(it as ClientListItemResult) },
                )
            )

            // Dispatch result to all currently registered event observers
            eventObserverStore.forEachCallback { callback ->
                emitResult(scope, businessName, result, callback as ExportCallbacks)
            }

            // exportClients runs after every observer has had the CSV. It runs even when no
            // observer is registered and the CSV goes nowhere.
            clientListViewModel.exportClients()
        }
    }
}

/**
 * Receives the client list's CSV export: the file's name and its content (ExportViewModel saves
 * it).
 */
interface ExportCallbacks {
    fun onExport(filename: String, csvContent: String)
}
