package app.model

/**
 * One row of a plain list (named by ItemListAdapter and the contract list, not in the tree): the
 * entry's key, the texts its row shows, and whether a tap picks it.
 */
data class ListItem(
    val key: String,
    val title: String?,
    val subtitle: String?,
    val isClickable: Boolean = true,
) {
    /** Rows are the same entry when their keys match. */
    val id: String get() = key
}
