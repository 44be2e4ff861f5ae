/*
 * Holds one immutable snapshot of an item editor. ItemEditorPresenter publishes it, and the list
 * screen collects it into ItemListResult.
 */
package app.item

data class ItemResult(
    val isSaveInProgress: Boolean,
    val isDeleteInProgress: Boolean,
    val isEditable: Boolean,
    val isDeletable: Boolean,
    val isModified: Boolean,
    val isNewItem: Boolean,
    val itemKey: String,
    val name: String?,
    val description: String?,
    val rate: Double?,
    val taxable: Boolean?,
    val requiredError: Boolean,
    val teamCurrency: String,
)
