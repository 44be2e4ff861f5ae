/*
 * Turns an item list result and the current localized state into the view data for a list screen:
 * filtered, formatted and sorted rows, header labels, a title and an empty-state block. createView
 * builds the rows with buildItems first, derives the empty flag from them, and passes that flag to
 * buildDisplayInfo, so isEmpty and the empty block are set from the same value. useShortLabel is
 * fixed at construction and only picks which title string is used.
 */
package app.timesheet.presentation

import app.common.CurrencyFormatter
import app.instance.view.CachedViewProvider
import app.item.ItemListResult
import app.itemlist.ItemListHeaderViewData
import app.itemlist.ItemListItemViewData
import app.itemlist.ItemListViewData
import app.model3.EmptyViewData
import app.model3.TextWithFallbackData
import app.observable.ObservableValue
import app.util.bridge.sortedByCaseInsensitiveKey
import localize.LocalizedState
import app.contract.LocalizedStrings
import app.contract.StringFormatter

class TimesheetResultMapper(
    localizedContextResult: ObservableValue<LocalizedState>,
    private val useShortLabel: Boolean
) : CachedViewProvider<LocalizedState, ItemListResult, ItemListViewData>(localizedContextResult) {
    override fun createView(context: LocalizedState, result: ItemListResult): ItemListViewData {
        val currencyCode = result.teamCurrency
        // context.locale supplies every label, while localeTag and the team currency code are used
        // only for formatting rates.
        val items = buildItems(result, context.localeTag, currencyCode, context.locale)
        // A list counts as empty only once loading has finished. For example, isLoaded false with
        // 0 rows gives showEmpty false and no empty block, so a list that is still loading is not
        // shown as empty.
        val showEmpty = items.isEmpty() && result.isLoaded
        return ItemListViewData(
            isLoaded = result.isLoaded,
            isEmpty = showEmpty,
            isCreateAllowed = result.canCreateAndEditItems,
            title = if (useShortLabel) context.locale.timesheetTitleShort() else context.locale.timesheetTitle(),
            items = items,
            empty = buildDisplayInfo(showEmpty, result.searchQuery, context.locale),
            searchQuery = result.searchQuery,
            searchHint = context.locale.searchHint(),
            createButtonText = if (result.canCreateAndEditItems) context.locale.createItemText() else null,
            header = ItemListHeaderViewData(
                name = context.locale.nameHeader(),
                description = context.locale.descriptionHeader(),
                taxable = context.locale.taxableHeader(),
                rate = context.locale.rateHeader()
            )
        )
    }

    private fun buildDisplayInfo(
        showEmpty: Boolean,
        searchQuery: String,
        strings: LocalizedStrings
    ): EmptyViewData? = if (showEmpty) {
        // With a blank query the list itself has no items, so the block offers an action button.
        // With a query, the message is formatted with the query text and there is no action
        // button.
        if (searchQuery.isEmpty()) {
            EmptyViewData(
                isSearching = false,
                title = strings.noItemsTitle(),
                subtitle = strings.noItemsSubtitle(),
                actionButtonText = strings.noItemsActionText()
            )
        } else {
            EmptyViewData(
                isSearching = true,
                title = strings.noResultsTitle(),
                subtitle = StringFormatter.format(strings.noResultsMessage(), searchQuery),
                actionButtonText = null
            )
        }
    } else {
        null
    }

    private fun buildItems(
        state: ItemListResult,
        localeTag: String,
        teamCurrency: String,
        strings: LocalizedStrings
    ): List<ItemListItemViewData> {
        // Keeps rows whose name contains the query, ignoring case; an empty query keeps every
        // item, and a null name never matches a non-empty query. For example, query "pa" keeps
        // "Paint" and "Spare" but drops "Glue". A rate is converted to Double and formatted for
        // localeTag in the team currency. A null name, description or rate is still passed to
        // fromTextOrLocalized with the strings, not skipped. A null taxable flag counts as not
        // taxable. Rows are then sorted by displayed name, ignoring case, with null name text
        // sorting as empty.
        return state.items
            .filter { item ->
                state.searchQuery.isEmpty() || item.name?.contains(
                    state.searchQuery,
                    ignoreCase = true
                ) == true
            }
            .map { item ->
                ItemListItemViewData(
                    itemKey = item.itemKey,
                    name = TextWithFallbackData.fromTextOrLocalized(item.name, strings),
                    description = TextWithFallbackData.fromTextOrLocalized(
                        item.description,
                        strings
                    ),
                    rate = TextWithFallbackData.fromTextOrLocalized(
                        item.rate?.let { CurrencyFormatter.formatCurrency(it.toDouble(), localeTag, teamCurrency) },
                        strings
                    ),
                    rateValue = item.rate,
                    isTaxable = item.taxable == true,
                    taxable = if (item.taxable == true) strings.yes() else strings.no()
                )
            }
            .sortedByCaseInsensitiveKey { it.name.text.orEmpty() }
    }
}
