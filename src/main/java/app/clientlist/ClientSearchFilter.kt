/*
 * Filters client items by a case-insensitive substring search across name, address, email and both
 * phone numbers, and an empty query matches everything. Each change of searchQuery runs the
 * callbacks registered through addObserver, so dependants can filter again.
 */
package app.clientlist

import app.client2.ClientData
import app.list2.ItemFilter
import app.observable.ObserverSet
import kotlin.properties.Delegates

internal class ClientSearchFilter : ItemFilter<Any?> {

    private val observers = ObserverSet<() -> Unit>()

    override fun addObserver(observer: () -> Unit) = observers.addCallback(observer)

    // Every change of the query notifies all registered observers
    var searchQuery: String by Delegates.observable("") { _, _, _ ->
        observers.forEachCallback { it() }
    }

    /**
     * The filter counts as active only while a query is set.
     */
    override fun isChanged(): Boolean {
        return searchQuery.isNotEmpty()
    }

    /**
     * A null item, or any item that is not ClientData, makes the cast throw.
     */
    override fun matches(item: Any?): Boolean = matchesItem(item as ClientData)

    fun matchesItem(itemData: ClientData): Boolean {
        if (searchQuery.isEmpty()) {
            return true
        }

        val address = itemData.location?.address

        // For query "55", a client whose mobile phone is "555-0100" matches even if no other field
        // does. Null fields never match.
        return itemData.name?.contains(searchQuery, ignoreCase = true) == true ||
                address?.contains(searchQuery, ignoreCase = true) == true ||
                itemData.email?.contains(searchQuery, ignoreCase = true) == true ||
                itemData.homePhone?.contains(searchQuery, ignoreCase = true) == true ||
                itemData.mobilePhone?.contains(searchQuery, ignoreCase = true) == true
    }
}
