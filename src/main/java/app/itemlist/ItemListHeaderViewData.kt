package app.itemlist

/**
 * Header row data for item list.
 *
 * @property name The name column label
 * @property description The description column label
 * @property taxable The taxable label
 * @property rate The rate label
 */
data class ItemListHeaderViewData(
    private val name: String,
    private val description: String,
    private val taxable: String,
    private val rate: String,
)
