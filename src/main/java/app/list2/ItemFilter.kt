package app.list2

/**
 * Decides which items of a list are shown. Observers hear each change of the filter; while the
 * filter is changed from its default the whole list is loaded rather than one page.
 */
interface ItemFilter<T> {
    // Returns the function that removes the observer.
    fun addObserver(observer: () -> Unit): () -> Unit

    fun isChanged(): Boolean

    fun matches(item: T): Boolean
}
