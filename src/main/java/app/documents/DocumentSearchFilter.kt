/*
 * Filters document-list items by a text query. The query is matched case-insensitively against the
 * localized type-and-number label, the client name or the project name. Registered callbacks run
 * both when the query is assigned and when the localized state changes, so the list can refilter.
 */
package app.documents

import app.format.DocumentTypeLabels
import app.list2.ItemFilter
import app.observable.ObservableValue
import app.observable.ObserverSet
import documentlist.DocumentListItemData
import localize.LocalizedState
import localize.LocalizedPresenter
import localize.Localizer
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class DocumentSearchFilter(localize: Localizer) : ItemFilter<Any?> {

    /**
     * ObservableProperty calls afterChange on every assignment, even of an unchanged value, so
     * each set notifies the callbacks.
     */
    var searchQuery by SearchQueryProperty("", this)
    private val pendingActions = ObserverSet<() -> Unit>()
    private val localizedSource = LocalizedPresenter(localize)
    private val result: ObservableValue<LocalizedState>
        get() = localizedSource.result

    init {
        result.observe {
            pendingActions.forEachCallback { it() }
        }
    }

    override fun addObserver(observer: () -> Unit): () -> Unit {
        return pendingActions.addCallback(observer)
    }

    /**
     * Any non-empty query counts as an active filter.
     */
    override fun isChanged(): Boolean {
        return searchQuery.isNotEmpty()
    }

    // The list's items are the stored list entries.
    override fun matches(item: Any?): Boolean {
        // Items of another type make this cast throw ClassCastException.
        item as DocumentListItemData
        return if (searchQuery.isEmpty()) {
            true
        } else {
            val localizer = result.value?.locale
            // Until a locale is available, a non-empty query matches nothing.
            if (localizer == null) {
                false
            } else {
                val label = DocumentTypeLabels.formatLabelWithAmount(
                    type = DocumentType.fromValue(item.documentType),
                    localizer = localizer,
                    amount = item.number
                )
                // For example, the query "acme" matches clientName "ACME Ltd" because ignoreCase
                // is true.
                label.contains(searchQuery, true) ||
                        item.clientName?.contains(searchQuery, true) == true ||
                        item.projectName?.contains(searchQuery, true) == true
            }
        }
    }

    private class SearchQueryProperty(initialValue: String, filter: DocumentSearchFilter) :
        ObservableProperty<String>(initialValue) {

        private val filter: DocumentSearchFilter = filter

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            filter.pendingActions.forEachCallback {
                it()
            }
        }
    }
}
