/*
 * Groups a title, an optional description and a list of selection items.
 */
package app.model3

data class ListSelectionViewData(
    val title: String,
    val description: String?,
    val items: List<ListSelectionItemViewData>
)
