/*
 * Holds nullable name, description and value text for one row item.
 */
package app.ui.model

data class RowItemViewData(
    val nameText: String?,
    val descriptionText: String?,
    val valueText: String?,
)
