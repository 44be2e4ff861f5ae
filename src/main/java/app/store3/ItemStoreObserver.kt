package app.store3

/**
 * Told the current value of a [LiveCollection] each time it or its loading state changes.
 */
fun interface ItemStoreObserver {
    fun onChanged(value: Any?)
}
