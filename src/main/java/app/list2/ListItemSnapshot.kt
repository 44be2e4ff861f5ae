/*
 * One backing-list entry: its key and untyped, possibly null value.
 */
package app.list2

data class ListItemSnapshot(
    val key: String,
    val value: Any?
)
