/*
 * Immutable value holding one dropdown option's key, name and optional details text.
 */
package app.model3

data class DropdownOptionViewData(
    val key: String,
    val name: String,
    val details: String?
)
