package items

import java.io.Serializable

/**
 * An item picked from the item list (ItemListFragment hands it back under "EXTRA_ITEM_RECORD"),
 * read field by field when a document row takes the item.
 */
data class ItemRecord(
    val itemKey: String?,
    val name: String?,
    val description: String?,
    val rate: Double?,
    val taxable: Boolean?,
    val isNew: Boolean,
) : Serializable
