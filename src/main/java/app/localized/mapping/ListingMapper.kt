/*
 * Builds the client list screen. Items are sorted case-insensitively by a chosen name, turned into
 * rows by a ContactMapper that shares the same localized context, and wrapped with localized
 * headers, a title and an empty state. useAltText switches the title to the select-client wording
 * and hides export.
 */
package app.localized.mapping

import app.clientlist.ClientListItemResult
import app.clientlist.ClientListResult
import app.instance.view.CachedViewProvider
import app.model3.EmptyViewData
import app.observable.ObservableValue
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.util.bridge.sortedByCaseInsensitiveKey
import app.viewdata.client.ClientListHeaderViewData
import app.viewdata.client.ClientListItemViewData
import app.viewdata.client.ClientListViewData
import localize.LocalizedState

class ListingMapper(
    localizedContext: ObservableValue<*>,
    private val useAltText: Boolean,
    private val preferTitle: Boolean
) : CachedViewProvider<LocalizedState, ClientListResult, ClientListViewData>(localizedContext) {

    private val nameMapper = ContactMapper(localizedContext)

    override fun createView(context: LocalizedState, result: ClientListResult): ClientListViewData {
        return mapList(context, result)
    }

    /**
     * Returns null whenever the list has rows. For an empty list it picks between two states: the
     * no-clients state with an action button, and the no-search-results state, which formats the
     * query into its message and has no button. For example, the query "smi" with no rows gives
     * isSearching true.
     */
    private fun buildPhoneInfo(isEmpty: Boolean, searchQuery: String, strings: LocalizedStrings): EmptyViewData? {
        if (!isEmpty) return null
        return if (searchQuery.isEmpty()) {
            EmptyViewData(
                isSearching = false,
                title = strings.noClientsTitle(),
                subtitle = strings.noClientsMessage(),
                actionButtonText = strings.emptyStateActionLabel()
            )
        } else {
            EmptyViewData(
                isSearching = true,
                title = strings.noResultsTitle(),
                subtitle = StringFormatter.format(strings.noSearchResultsFormat(), searchQuery),
                actionButtonText = null
            )
        }
    }

    private fun collectNames(result: ClientListResult): List<ClientListItemViewData> {
        val ordered = result.items.sortedByCaseInsensitiveKey { item -> pickName(this, item) }
        // Rows are keyed by clientKey. If resolveAll returns null, the list becomes empty rather
        // than null.
        return nameMapper.resolveAll(ordered) { pickId(it) } ?: emptyList()
    }

    /**
     * isEmpty and empty are both derived from the mapped rows, not from result.items. The export
     * text appears only when useAltText is false and result.canExport is true.
     */
    protected fun mapList(context: LocalizedState, result: ClientListResult): ClientListViewData {
        val names = collectNames(result)
        return ClientListViewData(
            isEmpty = names.toList().isEmpty(),
            isCreateAllowed = result.canCreateAndEditClients,
            title = if (useAltText) context.locale.selectClientTitle() else context.locale.clientsTitle(),
            items = names,
            empty = buildPhoneInfo(names.toList().isEmpty(), result.searchQuery, context.locale),
            searchQuery = result.searchQuery,
            searchHint = context.locale.clientSearchHint(),
            createButtonText = context.locale.createClientLabel(),
            header = ClientListHeaderViewData(
                name = context.locale.nameHeader(),
                email = context.locale.emailLabel(),
                mobilePhone = context.locale.mobilePhoneLabel(),
                homePhone = context.locale.homePhoneLabel(),
                address = context.locale.addressLabel()
            ),
            exportButtonText = if (!useAltText && result.canExport) context.locale.exportButtonText() else null
            )
    }

    companion object {
        /**
         * With preferTitle true the sort key is lastName, otherwise fullName; a null name becomes
         * "".
         */
        private fun pickName(mapper: ListingMapper, item: ClientListItemResult): String =
            when { mapper.preferTitle -> item.lastName ?: "" else -> item.fullName ?: "" }

        private fun pickId(item: ClientListItemResult): String = item.clientKey
    }

}
