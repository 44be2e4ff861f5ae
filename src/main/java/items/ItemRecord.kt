package items

import java.io.Serializable

/**
 * The item a price list hands back when one is picked (named by the item list, the document
 * element dialog and the e-mail mapper, not in the tree): the item's key and values, and whether
 * it is the source of a document's copy.
 */
data class ItemRecord(
    val itemKey: String,
    val name: String?,
    val description: String?,
    val rate: Double?,
    val taxable: Boolean?,
    val source: Boolean,
) : Serializable
