package app.itemlist

import app.model3.TextWithFallbackData

/**
 * Data for a single item in the item list.
 *
 * @property itemKey The unique key of the item
 * @property name The name of the item
 * @property description The description of the item
 * @property rate The formatted rate
 * @property rateValue The raw rate value
 * @property isTaxable Whether the item is taxable
 * @property taxable The taxable label
 */
data class ItemListItemViewData(
    val itemKey: String,
    val name: TextWithFallbackData,
    val description: TextWithFallbackData,
    val rate: TextWithFallbackData,
    val rateValue: Double?,
    val isTaxable: Boolean,
    private val taxable: String,
)
