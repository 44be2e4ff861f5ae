/*
 * One list item: key, name, optional description, plus selected and always-selected flags.
 */
package app.model3

data class ListSelectionItemViewData(
    val itemKey: String,
    val itemName: String,
    val itemDescription: String?,
    val selected: Boolean,
    val alwaysSelected: Boolean
)
