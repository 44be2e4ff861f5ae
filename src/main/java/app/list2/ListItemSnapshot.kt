package app.list2

/**
 * SearchableLiveList never shows an item whose value is null.
 */
internal data class ListItemSnapshot(
    val key: String,
    val value: Any?
)
